/*
 * Holds converted membership requests and pagination meta, defaulting to an empty list and null
 * meta.
 */
package uk.co.valroro.disciple.core.repository.groups.model.entity

import uk.co.valroro.disciple.core.service.common.MetaPaginationDto

data class GroupMembershipRequestsResponse(
        val groupMembershipRequests: List<GroupMembershipRequest> = listOf(),
        val meta: MetaPaginationDto? = null
)
