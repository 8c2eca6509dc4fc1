package app.lifecycle

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import kotlin.reflect.KFunction1
import uk.co.valroro.disciple.core.kernel.messages.MessagePipe
import uk.co.valroro.disciple.core.kernel.messages.onError
import io.reactivex.Observable

/**
 * A null value from the LiveData is replaced with defaultValue before the callback runs.
 */
fun observerWithDefault(call: KFunction1<Boolean, Unit>, defaultValue: Boolean): Observer<Boolean> =
    Observer { result -> call(result ?: defaultValue) }

/**
 * The subscription is added to the scope's container, so disposing that scope cancels it. Each value
 * reaches call timeoutMillis late; errors go to messagePipe rather than call.
 */
fun <T> ScopedDisposables.subscribeWithTimeout(
    scope: ViewModelScope,
    subject: Observable<T>,
    call: KFunction1<T, Unit>,
    timeoutMillis: Long,
    messagePipe: MessagePipe
) {
    getOrCreateDisposables(scope).add(
        subject.delay(timeoutMillis, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(call::invoke) { onError(messagePipe.getMessage(), it) }
    )
}

/**
 * Null values are dropped, so call only ever receives non-null results.
 */
fun <T> callbackObserver(call: KFunction1<T, Unit>): Observer<T> =
    Observer { result -> result?.let(call::invoke) }


fun <T> ScopedDisposables.subscribe(
    scope: ViewModelScope,
    subject: Observable<T>,
    call: KFunction1<T, Unit>,
    messagePipe: MessagePipe
) {
    getOrCreateDisposables(scope).add(subject.observeOn(AndroidSchedulers.mainThread()).subscribe(call::invoke) { onError(messagePipe.getMessage(), it) })
}

/**
 * Same as the KFunction1 overload, but it takes a plain lambda.
 */
fun <T> ScopedDisposables.subscribe(
    scope: ViewModelScope,
    subject: Observable<T>,
    call: (T) -> Unit,
    messagePipe: MessagePipe
) {
    getOrCreateDisposables(scope).add(subject.observeOn(AndroidSchedulers.mainThread()).subscribe(call) { onError(messagePipe.getMessage(), it) })
}

/**
 * Observes with viewLifecycleOwner as the lifecycle owner, so removal follows that owner's lifecycle.
 */
fun <T> ScopedDisposables.observe(field: LiveData<T>, observer: Observer<T>) {
    field.observe(getViewLifecycleOwner(), observer)
}
