package uk.co.valroro.disciple.core.service.conversation.dto


import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto
import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is nullable with a null default, so each count or flag that is absent reads as null,
 * not zero or false. Callers pick their own fallback.
 */
class FriendDto(
    @c_2("id") val id: String? = null,
    @c_2("display_name") val displayName: String? = null,
    @c_2("relationship") val relationship: String? = null,
    @c_2("accepts_friends_requests") val acceptsFriendsRequests: Boolean? = null,
    @c_2("verified") val verified: Boolean? = null,
    @c_2("avatar") val avatar: CommonImageVersionsDto? = null,
    @c_2("friends_count") val friendsCount: Int? = null,
    @c_2("followers_count") val followersCount: Int? = null,
    @c_2("followed_users_count") val followedUsersCount: Int? = null,
    @c_2("posts_count") val postsCount: Int? = null
)
