/*
 * Turns failures into MessagePipe messages posted to a LiveData. A Throwable is first converted to
 * a BasicError. A BasicError whose exception is a ConnectException becomes NoInternet, and any
 * other becomes ErrorMessage. The Either helpers run a success callback on a Right and send a Left
 * down the same error path, then return the Either unchanged so calls can be chained.
 */
@file:JvmName("MessagePipeKt")

package uk.co.valroro.disciple.core.kernel.messages

import androidx.lifecycle.MutableLiveData
import java.net.ConnectException
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.asLeft
import uk.co.valroro.disciple.core.kernel.asRight
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.toBasicError

fun onError(message: MutableLiveData<MessagePipe.Message>, th: Throwable) {
    onError(message, th.toBasicError())
}

inline fun <T> Either<BasicError, T>.onSuccess(
    message: MutableLiveData<MessagePipe.Message>,
    noinline success: (T) -> Unit
): Either<BasicError, T> {
    when {
        // A Left that yields null still posts an error, with a generic message.
        isLeft -> onError(message, asLeft() ?: BasicError(errorMessage = "Unknown error"))
        else -> asRight()?.let(success)
    }
    return this
}

fun onError(message: MutableLiveData<MessagePipe.Message>, basicError: BasicError) {
    when {
        basicError.exception is ConnectException -> {
            // postValue allows calls from any thread, but rapid posts may merge into the last one.
            message.postValue(MessagePipe.Message.NoInternet)
        }
        else -> message.postValue(MessagePipe.Message.ErrorMessage(basicError))
    }
}


/** Reports [error], then runs [after]. */
fun MessagePipe.onError(error: Throwable, after: () -> Unit = {}) = onError(error.toBasicError(), after)

/** Runs [success] with a Right value; a Left is reported. */
fun <T> MessagePipe.onSuccess(result: Either<BasicError, T>, success: (T) -> Unit): Either<BasicError, T> =
    result.onSuccess(getMessage(), success)
