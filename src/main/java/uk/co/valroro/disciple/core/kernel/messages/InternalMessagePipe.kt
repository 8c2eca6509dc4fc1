/*
 * A MessagePipe backed by one LiveData, so every getMessage call returns the same instance.
 */
package uk.co.valroro.disciple.core.kernel.messages

import androidx.lifecycle.MutableLiveData

class InternalMessagePipe: MessagePipe {
    private val internalMessage: MutableLiveData<MessagePipe.Message> = MutableLiveData()
    override fun getMessage(): MutableLiveData<MessagePipe.Message> {
        return internalMessage
    }
}
