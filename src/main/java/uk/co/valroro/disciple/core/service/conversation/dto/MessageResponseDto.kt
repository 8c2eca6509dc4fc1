/*
 * Wraps one MessageDto under the key object, tagged by a type string.
 */
package uk.co.valroro.disciple.core.service.conversation.dto

data class MessageResponseDto(
    val type: String,
    val `object`: MessageDto
)
