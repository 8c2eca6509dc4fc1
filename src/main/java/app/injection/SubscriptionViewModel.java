package app.injection;

import androidx.appcompat.app.b_2;

import java.util.ArrayList;
import java.util.List;

import vh.l_2;

/**
 * Keeps subscriptions made through subscribe so they can all be released together.
 */
public class SubscriptionViewModel extends b_2 {

    public final List<l_2> subscriptions = new ArrayList<>();
    public je.b_2 disposables = new je.b_2();

    public <T> void subscribe(vh.e_2<T> observable, zh.b_2<T> onNext, zh.b_2<Throwable> onError) {
        // The handle returned by r is stored so clearSubscriptions can unsubscribe it later.
        this.subscriptions.add(observable.r(onNext, onError));
    }

    public void clearSubscriptions() {
        disposables.e();
        // A fresh container replaces the one just cleared, so new work can still be added
        // afterwards.
        disposables = new je.b_2();

        for(l_2 s : subscriptions) {
            s.unsubscribe();
        }

        // Emptying the list stops a later call from unsubscribing the same handles again.
        subscriptions.clear();
    }
}
