/*
 * Pairs a type string with a MessageDto held in the keyword-escaped field object.
 */
package uk.co.valroro.disciple.core.service.conversation.dto

data class ConversationMessageResponseDto(
  val type: String,
  val `object`: MessageDto
)
