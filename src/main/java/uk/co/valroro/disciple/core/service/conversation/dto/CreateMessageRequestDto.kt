package uk.co.valroro.disciple.core.service.conversation.dto

/**
 * A new message for a conversation; only content is sent as the request body.
 */
data class CreateMessageRequestDto(
  val conversationId: Long,
  val content: CreateMessageParamsDto
)
