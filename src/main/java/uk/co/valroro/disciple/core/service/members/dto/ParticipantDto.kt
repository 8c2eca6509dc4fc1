/*
 * Describes one user as others see them: name, avatar, relationship, follow state, custom values,
 * badges and activity counts. Each @JsonName maps a snake_case JSON key to its camelCase property,
 * for example friends_count to friendsCount.
 */
package uk.co.valroro.disciple.core.service.members.dto


import uk.co.valroro.disciple.core.kernel.model.value.Badge
import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto
import com.google.gson.annotations.SerializedName as JsonName

/**
 * id and the four counts have no defaults, so Kotlin callers must pass them; the other fields fall
 * back to the values shown, such as verified true.
 */
class ParticipantDto(
    @JsonName("id")
    val id: Long,

    @JsonName("display_name")
    val displayName: String = "",

    @JsonName("avatar")
    val avatar: CommonImageVersionsDto? = null,

    @JsonName("relationship")
    val relationship: String? = null,

    @JsonName("accepts_friend_requests")
    val acceptsFriendRequests: Boolean = true,

    @JsonName("followed")
    val followed: Boolean = false,

    @JsonName("followable")
    val followable: Boolean = false,

    @JsonName("verified")
    val verified: Boolean = true,

    @JsonName("custom_user_values")
    val customUserValues: List<CustomValueDto>? = null,

    @JsonName("friends_count")
    val friendsCount: Int,

    @JsonName("followers_count")
    val followersCount: Int,

    @JsonName("followed_users_count")
    val followedUsersCount: Int,

    @JsonName("posts_count")
    val postsCount: Int,

    @JsonName("badges")
    val badges: List<Badge>? = null
)
