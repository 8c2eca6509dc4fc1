/*
 * Wraps the list of chat messages returned as livestream history.
 */
package uk.co.valroro.disciple.core.service.messaging.dto

data class ChatHistoryResponseDto(
    val livestreamMessages: List<ChatMessageDto>
)
