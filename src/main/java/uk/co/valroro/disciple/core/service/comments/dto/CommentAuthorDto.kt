package uk.co.valroro.disciple.core.service.comments.dto

import json.JsonName
import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto

/**
 * Every field is nullable with a null default, so an author object missing any key still builds,
 * and readers must handle null.
 */
data class CommentAuthorDto(
        @field:JsonName("id") val id: String? = null,
        @field:JsonName("display_name") val displayName: String? = null,
        @field:JsonName("relationship") val relationship: String? = null,
        @field:JsonName("accepts_friends_requests") val acceptsFriendsRequests: Boolean? = null,
        @field:JsonName("verified") val verified: Boolean? = null,
        @field:JsonName("avatar") val avatar: CommonImageVersionsDto? = null
)
