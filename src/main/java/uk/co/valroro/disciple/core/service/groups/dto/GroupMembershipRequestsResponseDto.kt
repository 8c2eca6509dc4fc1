/*
 * Holds one page of group membership requests plus its pagination meta, parsed from JSON.
 */
package uk.co.valroro.disciple.core.service.groups.dto

import uk.co.valroro.disciple.core.service.common.MetaPaginationDto
import com.google.gson.annotations.SerializedName as JsonName

/**
 * Gson may store null elements despite the declared type, which is why the getter filters them
 * out.
 */
data class GroupMembershipRequestsResponseDto(
    @field:JsonName("group_membership_requests") val fieldGroupMembershipRequests: List<GroupMembershipRequestDto>? = null,
    @field:JsonName("meta") val meta: MetaPaginationDto? = null
) {

    // Never null: a missing list reads as empty
    val groupMembershipRequests: List<GroupMembershipRequestDto>
        get() = (fieldGroupMembershipRequests ?: emptyList()).filterNotNull()
}
