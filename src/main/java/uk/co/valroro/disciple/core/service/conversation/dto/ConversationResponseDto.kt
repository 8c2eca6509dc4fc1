/*
 * Wraps one ConversationDto under the conversation key, which stays null if the key is absent.
 */
package uk.co.valroro.disciple.core.service.conversation.dto

import com.google.gson.annotations.SerializedName

data class ConversationResponseDto(
    @SerializedName("conversation") val conversation: ConversationDto? = null
)
