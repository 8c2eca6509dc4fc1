package uk.co.valroro.disciple.core.service.posts.dto

import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto
import com.google.gson.annotations.SerializedName as c_2

/**
 * The two flags default to false when absent, while the other fields default to null.
 */
data class AuthorDto(
    @c_2("id")
    val id: Long? = null,

    @c_2("display_name")
    val displayName: String? = null,

    @c_2("relationship")
    val relationship: String? = null,

    @c_2("accepts_friends_requests")
    val acceptsFriendsRequests: Boolean = false,

    @c_2("verified")
    val verified: Boolean = false,

    @c_2("avatar")
    val avatar: CommonImageVersionsDto? = null
)
