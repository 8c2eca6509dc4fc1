/*
 * Gson model of one chat message; every field is nullable and defaults to null, so callers must
 * handle partial payloads.
 */
package uk.co.valroro.disciple.core.service.conversation.dto


import org.joda.time.DateTime
import com.google.gson.annotations.SerializedName

data class MessageDto(
    @SerializedName("id") val id: String? = null,
    @SerializedName("conversation_id") val conversationId: String? = null,
    @SerializedName("content") val content: String? = null,
    @SerializedName("sent_at") val sentAt: DateTime? = null,
    @SerializedName("author") val author: FriendDto? = null
)
