/*
 * Carries the created message as a non-nullable MessageDto with no default value.
 */
package uk.co.valroro.disciple.core.service.conversation.dto

data class CreateMessageResponseDto(
  val message: MessageDto
)
