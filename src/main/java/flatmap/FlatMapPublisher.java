/*
 * Turns one value into a stream. It waits for a SingleSource to succeed, hands the value to a
 * mapper that returns an ObservableSource, and passes every item, the completion and any error of
 * that source on to the downstream Observer. A single FlatMapSubscriber per subscription plays
 * both roles: first it observes the Single, then the inner source. Its own AtomicReference holds
 * whichever upstream Disposable is current, so disposing it cancels whichever stage is running.
 */
package flatmap;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;

public final class FlatMapPublisher<T, R> extends Observable<R> {

    public final SingleSource<T> source;

    public final Function<? super T, ? extends ObservableSource<? extends R>> mapper;

    public FlatMapPublisher(SingleSource<T> source, Function<? super T, ? extends ObservableSource<? extends R>> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    public void subscribeActual(Observer<? super R> s) {
        FlatMapSubscriber<T, R> parent = new FlatMapSubscriber<>(s, mapper);
        // Downstream receives the parent as its Disposable before the Single is subscribed, so it
        // can dispose at any moment, even before the Single succeeds.
        s.onSubscribe(parent);
        source.subscribe(parent);
    }

    /**
     * It has one upstream slot: while the Single is pending it holds the Single's Disposable, and
     * once the mapped source subscribes it holds that source's Disposable instead.
     */
    public static final class FlatMapSubscriber<T, R> extends AtomicReference<Disposable>
            implements Observer<R>, SingleObserver<T>, Disposable {

        public final Observer<? super R> downstream;

        public final Function<? super T, ? extends ObservableSource<? extends R>> mapper;

        public FlatMapSubscriber(Observer<? super R> actual, Function<? super T, ? extends ObservableSource<? extends R>> mapper) {
            this.downstream = actual;
            this.mapper = mapper;
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

        @Override
        public void onNext(R t) {
            downstream.onNext(t);
        }

        @Override
        public void onError(Throwable t) {
            // Errors from both stages arrive here, so a failed Single and a failed inner source
            // reach downstream in the same way.
            downstream.onError(t);
        }

        @Override
        public void onSuccess(T t) {
            ObservableSource ss;

            try {
                // If the mapper returns null, this throws a NullPointerException with the given
                // message, and the catch below sends it to downstream.onError like any other
                // mapper failure.
                ss = ObjectHelper.requireNonNull(mapper.apply(t), "The mapper returned a null Publisher");
            } catch (Throwable ex) {
                // Fatal errors such as VirtualMachineError are rethrown rather than delivered; any
                // other throwable ends the stream through onError, and the inner source is never
                // subscribed.
                Exceptions.throwIfFatal(ex);
                downstream.onError(ex);
                return;
            }

            // Subscribing this same object to the inner source makes its onSubscribe swap the
            // Single's Disposable for the inner one, and its onNext, onComplete and onError then
            // forward to downstream.
            ss.subscribe(this);
        }

        @Override
        public void onSubscribe(Disposable s) {
            // replace stores the new Disposable without disposing the old one; if this object is
            // already disposed, the incoming Disposable is disposed at once, so a late
            // subscription cannot keep running.
            DisposableHelper.replace(this, s);
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void dispose() {
            // Marks the slot disposed and disposes the upstream stored there, which stops the
            // pending Single or the running inner source, whichever is current.
            DisposableHelper.dispose(this);
        }
    }
}
