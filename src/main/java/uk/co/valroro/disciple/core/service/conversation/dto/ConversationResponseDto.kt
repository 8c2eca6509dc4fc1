package uk.co.valroro.disciple.core.service.conversation.dto

import com.google.gson.annotations.SerializedName as c_2

/**
 * Wraps one conversation; conversation is null when the key is missing.
 */
data class ConversationResponseDto(
    @c_2("conversation") val conversation: ConversationDto? = null
)
