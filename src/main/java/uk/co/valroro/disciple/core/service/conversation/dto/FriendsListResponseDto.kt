/*
 * Gson model of a friends list reply: friendships plus conversation meta, each null when absent.
 */
package uk.co.valroro.disciple.core.service.conversation.dto

import com.google.gson.annotations.SerializedName

data class FriendsListResponseDto(
        @SerializedName("friendships") val friendships: List<FriendResponseDto>? = null,
        @SerializedName("meta") val meta: ConversationMetaDto? = null
)
