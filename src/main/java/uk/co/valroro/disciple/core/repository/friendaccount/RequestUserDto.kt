/*
 * Holds one user record that Gson fills from JSON, with each snake_case key bound to a property
 * through SerializedName.
 */
package uk.co.valroro.disciple.core.repository.friendaccount

import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so keys missing from the JSON leave the nullable fields null and
 * both flags false.
 */
class RequestUserDto(
        @SerializedName("id") val id: Long? = null,
        @SerializedName("display_name") val displayName: String? = null,
        @SerializedName("relationship") val relationship: String? = null,
        @SerializedName("accepts_friends_requests") val acceptsFriendsRequests: Boolean = false,
        @SerializedName("verified") val verified: Boolean = false,
        @SerializedName("avatar") val avatar: CommonImageVersionsDto? = null
)
