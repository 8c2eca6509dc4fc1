package uk.co.valroro.disciple.core.kernel.messages

import androidx.lifecycle.MutableLiveData
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

/**
 * A stream of one-off messages (errors, texts) from a view model to the screen that shows them.
 */
interface MessagePipe {
    fun getMessage(): MutableLiveData<Message>

    /** Drops a message not yet shown, so a later observer does not receive it. */
    fun clearMessages() {
        getMessage().value = Message.NoMessage
    }

    /** How a text message's snackbar looks. */
    enum class SnackBarStyle { GREEN, REGULAR, POST_TINT }

    sealed class Message {
        object NoInternet : Message()
        object NoMessage : Message()
        data class ErrorMessage(val basicError: BasicError) : Message()
        data class ErrorResMessage(val textRes: Int) : Message()
        data class TextMessage(val message: String, val style: SnackBarStyle = SnackBarStyle.REGULAR) : Message()
    }
}
