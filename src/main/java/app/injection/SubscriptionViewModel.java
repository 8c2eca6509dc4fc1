/*
 * Activity base that collects RxJava subscriptions so they can be disposed together. subscribe
 * records each returned Disposable; releaseResources disposes compositeDisposable, then disposes
 * and clears every recorded subscription.
 */
package app.injection;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class SubscriptionViewModel extends AppCompatActivity {

    public final List<Disposable> subscriptions = new ArrayList<>();
    public CompositeDisposable compositeDisposable = new CompositeDisposable();

    public <T> void subscribe(Observable<T> observable, Consumer<T> onNext, Consumer<Throwable> onError) {
        this.subscriptions.add(observable.subscribe(onNext, onError));
    }

    public void releaseResources() {
        compositeDisposable.dispose();
        // A disposed CompositeDisposable also disposes anything added to it later, so a fresh one
        // replaces it.
        compositeDisposable = new CompositeDisposable();

        for(Disposable s : subscriptions) {
            s.dispose();
        }

        subscriptions.clear();
    }
}
