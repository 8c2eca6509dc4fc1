package uk.co.valroro.disciple.core.repository.friendaccount

import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto
import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field has a default, so a payload missing any key still builds; absent booleans read as
 * false.
 */
class RequestUserDto(
        @c_2("id") val id: Long? = null,
        @c_2("display_name") val displayName: String? = null,
        @c_2("relationship") val relationship: String? = null,
        @c_2("accepts_friends_requests") val acceptsFriendsRequests: Boolean = false,
        @c_2("verified") val verified: Boolean = false,
        @c_2("avatar") val avatar: CommonImageVersionsDto? = null
)
