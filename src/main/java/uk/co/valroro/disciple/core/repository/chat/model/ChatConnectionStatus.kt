/*
 * Possible states of a chat connection, covering access refusals, capacity, progress and errors.
 */
package uk.co.valroro.disciple.core.repository.chat.model

enum class ChatConnectionStatus {
    NOT_ALLOWED_FREE_USER,
    FULL,
    ALLOWED,
    CONNECTING,
    CONNECTION_ERROR,
    STREAM_FINISHED,
    NOT_ALLOWED_PRIVATE_GROUP
}
