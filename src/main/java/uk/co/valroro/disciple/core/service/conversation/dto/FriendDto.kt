/*
 * Gson model of a user as listed among friends, with profile flags, avatar images, and counts of
 * friends, followers, followed users and posts.
 */
package uk.co.valroro.disciple.core.service.conversation.dto


import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto
import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so a response lacking a key leaves it null. Relationship is a
 * plain string rather than an enum.
 */
class FriendDto(
    @SerializedName("id") val id: String? = null,
    @SerializedName("display_name") val displayName: String? = null,
    @SerializedName("relationship") val relationship: String? = null,
    @SerializedName("accepts_friends_requests") val acceptsFriendsRequests: Boolean? = null,
    @SerializedName("verified") val verified: Boolean? = null,
    @SerializedName("avatar") val avatar: CommonImageVersionsDto? = null,
    @SerializedName("friends_count") val friendsCount: Int? = null,
    @SerializedName("followers_count") val followersCount: Int? = null,
    @SerializedName("followed_users_count") val followedUsersCount: Int? = null,
    @SerializedName("posts_count") val postsCount: Int? = null
)
