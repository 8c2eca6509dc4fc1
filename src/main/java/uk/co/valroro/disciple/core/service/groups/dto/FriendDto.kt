/*
 * Describes one user as Gson maps them from JSON, with each property bound by @SerializedName to a
 * snake_case key.
 */
package uk.co.valroro.disciple.core.service.groups.dto


import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto
import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a key missing from the JSON leaves that
 * field null rather than failing. Readers must handle null for counts and flags alike.
 */
data class FriendDto(
    @SerializedName("id") val id: Long? = null,
    @SerializedName("display_name") val displayName: String? = null,
    @SerializedName("relationship") val relationship: String? = null,
    @SerializedName("accepts_friends_requests") val acceptsFriendsRequests: Boolean? = null,
    @SerializedName("verified") val verified: Boolean? = null,
    @SerializedName("avatar") val avatar: CommonImageVersionsDto? = null,
    @SerializedName("friends_count") val friendsCount: Int? = null,
    @SerializedName("followers_count") val followersCount: Int? = null,
    @SerializedName("followed_users_count") val followedUsersCount: Int? = null,
    @SerializedName("posts_count") val postsCount: Int? = null,
    @SerializedName("followed") val followed: Boolean? = null,
    @SerializedName("followable") val followable: Boolean? = null
)
