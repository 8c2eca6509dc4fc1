package app.lifecycle

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import gf.d_2
import java.util.concurrent.TimeUnit
import kotlin.reflect.KFunction1
import uk.co.valroro.disciple.core.kernel.messages.MessagePipe

/**
 * A null value from the LiveData is replaced with defaultValue before the callback runs.
 */
fun observerWithDefault(call: KFunction1<Boolean, Unit>, defaultValue: Boolean): Observer<Boolean> =
    Observer { result -> call(result ?: defaultValue) }

/**
 * The subscription is added to the scope's container, so disposing that scope cancels it. Errors,
 * including a timeout, go to messagePipe rather than call.
 */
fun <T> ScopedDisposables.subscribeWithTimeout(
    scope: ViewModelScope,
    subject: d_2<T>,
    call: KFunction1<T, Unit>,
    timeoutMillis: Long,
    messagePipe: MessagePipe
) {
    getOrCreateDisposables(scope).b(
        subject.s(timeoutMillis, TimeUnit.MILLISECONDS)
            .f0(ie.a_2.a())
            .p0(call::invoke, messagePipe::onError)
    )
}

/**
 * Null values are dropped, so call only ever receives non-null results.
 */
fun <T> callbackObserver(call: KFunction1<T, Unit>): Observer<T> =
    Observer { result -> result?.let(call::invoke) }


fun <T> ScopedDisposables.subscribe(
    scope: ViewModelScope,
    subject: d_2<T>,
    call: KFunction1<T, Unit>,
    messagePipe: MessagePipe
) {
    getOrCreateDisposables(scope).b(subject.f0(ie.a_2.a()).p0(call::invoke, messagePipe::onError))
}

/**
 * Same as the KFunction1 overload, but it takes a plain lambda.
 */
fun <T> ScopedDisposables.subscribe(
    scope: ViewModelScope,
    subject: d_2<T>,
    call: (T) -> Unit,
    messagePipe: MessagePipe
) {
    getOrCreateDisposables(scope).b(subject.f0(ie.a_2.a()).p0(call, messagePipe::onError))
}

/**
 * Observes with viewModelStore as the lifecycle owner, so removal follows that owner's lifecycle.
 */
fun <T> ScopedDisposables.observe(field: LiveData<T>, observer: Observer<T>) {
    field.observe(viewModelStore, observer)
}
