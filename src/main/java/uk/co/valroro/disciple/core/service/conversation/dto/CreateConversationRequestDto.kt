/*
 * Request body listing recipient ids as Longs, which defaults to an empty list.
 */
package uk.co.valroro.disciple.core.service.conversation.dto

class CreateConversationRequestDto(
    val recipientIds: List<Long> = emptyList()
)
