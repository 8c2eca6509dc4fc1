/*
 * Holds the text content of a new message as a non-null string.
 */
package uk.co.valroro.disciple.core.service.conversation.dto

data class CreateMessageParamsDto(
  val content: String
)
