package uk.co.valroro.disciple.core.service.conversation.dto


import org.joda.time.DateTime
import com.google.gson.annotations.SerializedName as c_2

/**
 * All fields default to null; sentAt is a Joda DateTime, and any field, including id, may be
 * absent.
 */
data class MessageDto(
    @c_2("id") val id: String? = null,
    @c_2("conversation_id") val conversationId: String? = null,
    @c_2("content") val content: String? = null,
    @c_2("sent_at") val sentAt: DateTime? = null,
    @c_2("author") val author: FriendDto? = null
)
