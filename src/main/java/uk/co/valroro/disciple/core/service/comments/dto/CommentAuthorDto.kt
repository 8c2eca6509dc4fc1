/*
 * Holds a comment author as read from JSON by Gson. Each property maps to the key named in its
 * SerializedName, and every property defaults to null, so a missing key leaves that property null.
 */
package uk.co.valroro.disciple.core.service.comments.dto

import com.google.gson.annotations.SerializedName
import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto

data class CommentAuthorDto(
        @field:SerializedName("id") val id: String? = null,
        @field:SerializedName("display_name") val displayName: String? = null,
        @field:SerializedName("relationship") val relationship: String? = null,
        @field:SerializedName("accepts_friends_requests") val acceptsFriendsRequests: Boolean? = null,
        @field:SerializedName("verified") val verified: Boolean? = null,
        @field:SerializedName("avatar") val avatar: CommonImageVersionsDto? = null
)
