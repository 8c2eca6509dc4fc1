package uk.co.valroro.disciple.core.kernel.messages

import androidx.lifecycle.MutableLiveData
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

/**
 * A stream of one-off messages (errors, texts) from a view model to the screen that shows them.
 */
interface MessagePipe {
    fun getMessage(): MutableLiveData<Message>

    sealed class Message {
        object NoInternet : Message()
        object NoMessage : Message()
        data class ErrorMessage(val basicError: BasicError) : Message()
        data class ErrorResMessage(val textRes: Int) : Message()
        data class TextMessage(val message: String) : Message()
    }
}
