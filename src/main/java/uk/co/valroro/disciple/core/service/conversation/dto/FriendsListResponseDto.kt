package uk.co.valroro.disciple.core.service.conversation.dto

import com.google.gson.annotations.SerializedName as c_2

/**
 * Both fields default to null, so callers must handle a missing friendships list or meta.
 */
data class FriendsListResponseDto(
        @c_2("friendships") val friendships: List<FriendResponseDto>? = null,
        @c_2("meta") val meta: ConversationMetaDto? = null
)
