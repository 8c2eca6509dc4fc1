/*
 * Gson model of one conversation; every field is nullable with a null default, so a missing JSON
 * key leaves that field null.
 */
package uk.co.valroro.disciple.core.service.conversation.dto

import com.google.gson.annotations.SerializedName

data class ConversationDto(
    @SerializedName("id") val id: String? = null,
    @SerializedName("memberships") val memberships: List<MembershipDto>? = null,
    @SerializedName("last_message") val lastMessage: MessageDto? = null
)
