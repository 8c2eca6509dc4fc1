/*
 * Turns messaging DTOs into ChatMessage models, copying the author's display name, the content and
 * the sent time in milliseconds.
 */
package uk.co.valroro.disciple.core.repository.chat.converters

import uk.co.valroro.disciple.core.repository.chat.model.ChatMessage
import uk.co.valroro.disciple.core.service.messaging.dto.ChatMessageDto
import uk.co.valroro.disciple.core.service.messaging.dto.ChatPubNubMessage

object ChatMessageConverter {

    fun convertChatMessage(entry: ChatMessageDto): ChatMessage = ChatMessage(
        user = entry.author.displayName,
        message = entry.content,
        timeToken = entry.sentAt.millis
    )

    /**
     * Converts only the element at index 0 of the wrapper's message, and any further elements are
     * dropped.
     */
    fun convertPubNubChatMessage(entry: ChatPubNubMessage) = convertChatMessage(entry.message[0])


}
