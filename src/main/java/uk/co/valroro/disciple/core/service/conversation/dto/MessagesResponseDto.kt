/*
 * Message page with meta; data-class equality compares the messages array by reference.
 */
package uk.co.valroro.disciple.core.service.conversation.dto

data class MessagesResponseDto(
    val messages: Array<MessageDto>,
    val meta: ConversationMetaDto
)
