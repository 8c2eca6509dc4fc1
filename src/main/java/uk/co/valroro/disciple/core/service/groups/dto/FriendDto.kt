package uk.co.valroro.disciple.core.service.groups.dto


import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto
import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is nullable and defaults to null, so a key missing from the payload gives null, not
 * zero or false; a null count means unknown.
 */
data class FriendDto(
    @c_2("id") val id: Long? = null,
    @c_2("display_name") val displayName: String? = null,
    @c_2("relationship") val relationship: String? = null,
    @c_2("accepts_friends_requests") val acceptsFriendsRequests: Boolean? = null,
    @c_2("verified") val verified: Boolean? = null,
    @c_2("avatar") val avatar: CommonImageVersionsDto? = null,
    @c_2("friends_count") val friendsCount: Int? = null,
    @c_2("followers_count") val followersCount: Int? = null,
    @c_2("followed_users_count") val followedUsersCount: Int? = null,
    @c_2("posts_count") val postsCount: Int? = null,
    @c_2("followed") val followed: Boolean? = null,
    @c_2("followable") val followable: Boolean? = null
)
