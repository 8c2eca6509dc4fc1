package uk.co.valroro.disciple.core.service.members.dto

import com.google.gson.annotations.SerializedName

import uk.co.valroro.disciple.core.kernel.model.value.Badge
import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto

/**
 * The four count fields have no default and must be supplied; verified and acceptsFriendRequests
 * default to true when absent, followed and followable to false.
 */
class ParticipantDto(
    @SerializedName("id")
    val id: Long,

    @SerializedName("display_name")
    val displayName: String = "",

    @SerializedName("avatar")
    val avatar: CommonImageVersionsDto? = null,

    @SerializedName("relationship")
    val relationship: String? = null,

    @SerializedName("accepts_friend_requests")
    val acceptsFriendRequests: Boolean = true,

    @SerializedName("followed")
    val followed: Boolean = false,

    @SerializedName("followable")
    val followable: Boolean = false,

    @SerializedName("verified")
    val verified: Boolean = true,

    @SerializedName("custom_user_values")
    val customUserValues: List<CustomValueDto>? = null,

    @SerializedName("friends_count")
    val friendsCount: Int,

    @SerializedName("followers_count")
    val followersCount: Int,

    @SerializedName("followed_users_count")
    val followedUsersCount: Int,

    @SerializedName("posts_count")
    val postsCount: Int,

    @SerializedName("badges")
    val badges: List<Badge>? = null
)
