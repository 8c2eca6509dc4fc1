package uk.co.valroro.disciple.core.service.conversation.dto

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is nullable, so a membership may lack a last-read message id or a user.
 */
data class MembershipDto(
    @c_2("last_read_message_id") val lastReadMessageId: String? = null,
    @c_2("user") val user: FriendDto? = null
)
