/*
 * Contract for registering and unregistering receivers of type T, and for broadcasting a text
 * message on a channel with the given message methods.
 */
package uk.co.valroro.disciple.core.repository.chat.dispatcher

import uk.co.valroro.disciple.core.service.messaging.dto.ChannelDto
import uk.co.valroro.disciple.core.service.messaging.dto.MessageMethodsDto

interface MessageDispatcher<T> {
    fun registerReceiver(receiver: T)
    fun unregisterReceiver(receiver: T)
    fun sendBroadcast(channelDto: ChannelDto, methods: MessageMethodsDto, message: String, wishToKeepReceivers: Boolean)
}
