package uk.co.valroro.disciple.core.service.solmeria.dto

import com.google.gson.annotations.SerializedName

/**
 * A member in a friends or followers list; a missing id leaves the entry out of the list, missing
 * flags read as false and missing counts as 0.
 */
class FriendDto(
    @SerializedName("id") val id: Long? = null,
    @SerializedName("display_name") val displayName: String? = null,
    @SerializedName("relationship") val relationship: String? = null,
    @SerializedName("accepts_friends_requests") val acceptsFriendsRequests: Boolean = false,
    @SerializedName("verified") val verified: Boolean = false,
    @SerializedName("avatar") val avatar: FriendAvatarDto? = null,
    @SerializedName("friends_count") val friendsCount: Int = 0,
    @SerializedName("followers_count") val followersCount: Int = 0,
    @SerializedName("followed_users_count") val followedUsersCount: Int = 0,
    @SerializedName("posts_count") val postsCount: Int = 0
)
