/*
 * chatSession is null when the response leaves it out; only the session's id is kept.
 */
package uk.co.valroro.disciple.core.service.messaging.dto

/**
 * The chat session opened for the current user; its id is what the heartbeat keeps alive.
 */
data class ChatSessionResponseDto(
    val chatSession: ChatSessionDto?
) {
    data class ChatSessionDto(
        val id: Long
    )
}
