package uk.co.valroro.disciple.core.service.conversation.dto

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is nullable with a null default, so a missing JSON key gives null.
 */
data class ConversationDto(
    @c_2("id") val id: String? = null,
    @c_2("memberships") val memberships: List<MembershipDto>? = null,
    @c_2("last_message") val lastMessage: MessageDto? = null
)
