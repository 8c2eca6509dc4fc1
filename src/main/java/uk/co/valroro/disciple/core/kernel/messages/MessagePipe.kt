/*
 * Gives default message handling over one MutableLiveData that the implementer supplies. Text and
 * no-internet notices go through postValue, which works from any thread but may deliver only the
 * last of several quick posts. clearMessages uses setValue, so it must run on the main thread.
 * Errors are passed, together with this LiveData, to the package's two-argument onError and
 * onSuccess.
 */
package uk.co.valroro.disciple.core.kernel.messages

import androidx.lifecycle.MutableLiveData
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.asLeft
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.toBasicError

/**
 * A stream of one-off messages (errors, texts) from a view model to the screen that shows them.
 */
interface MessagePipe {
    fun getMessage(): MutableLiveData<Message>

    /** Drops a message not yet shown, so a later observer does not receive it. */
    fun clearMessages() {
        // A post that is still queued when this runs arrives afterwards and replaces NoMessage.
        getMessage().value = Message.NoMessage
    }

    /** Shows [text] as a message in the given style (plain unless told). */
    fun postMessage(text: String, style: SnackBarStyle = SnackBarStyle.REGULAR) {
        getMessage().postValue(Message.TextMessage(text, style))
    }

    /** Tells that there is no connection to the internet. */
    fun postNoInternetConnection() {
        getMessage().postValue(Message.NoInternet)
    }

    /** Reports [error], then runs [after]. */
    fun onError(error: BasicError, after: () -> Unit = {}) {
        onError(getMessage(), error)
        after()
    }

    /** Reports this error, then runs [after]. */
    fun Throwable.onError(after: () -> Unit) = onError(this, after)

    /** Runs [success] with a Right value; a Left is reported. */
    fun <T> Either<BasicError, T>.onSuccess(success: (T) -> Unit): Either<BasicError, T> =
        onSuccess(this, success)

    /** Runs [failure] with a Left value (already reported by onSuccess); a Right is left alone. */
    fun <T> Either<BasicError, T>.onError(failure: (BasicError) -> Unit): Either<BasicError, T> {
        // The ?. means failure runs only when asLeft yields an error, and the same Either is
        // returned so calls can be chained.
        if (isLeft) asLeft()?.let(failure)
        return this
    }

    /** How a text message's snackbar looks. */
    enum class SnackBarStyle { GREEN, REGULAR, POST_TINT }

    /**
     * NoInternet and NoMessage carry no data, so one shared object serves for each.
     */
    sealed class Message {
        object NoInternet : Message()
        object NoMessage : Message()
        data class ErrorMessage(val basicError: BasicError) : Message()
        data class ErrorResMessage(val textRes: Int) : Message()
        data class TextMessage(val message: String, val style: SnackBarStyle = SnackBarStyle.REGULAR) : Message()
    }
}
