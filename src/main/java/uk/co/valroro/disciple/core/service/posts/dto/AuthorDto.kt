/*
 * Holds a post author's profile from JSON; id, name, relationship and avatar may be null, while
 * the two boolean flags fall back to false when the JSON leaves them out.
 */
package uk.co.valroro.disciple.core.service.posts.dto

import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto
import com.google.gson.annotations.SerializedName

data class AuthorDto(
    @SerializedName("id")
    val id: Long? = null,

    @SerializedName("display_name")
    val displayName: String? = null,

    @SerializedName("relationship")
    val relationship: String? = null,

    @SerializedName("accepts_friends_requests")
    val acceptsFriendsRequests: Boolean = false,

    @SerializedName("verified")
    val verified: Boolean = false,

    @SerializedName("avatar")
    val avatar: CommonImageVersionsDto? = null
)
