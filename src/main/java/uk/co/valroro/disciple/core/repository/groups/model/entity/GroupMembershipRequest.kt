/*
 * Pairs a membership request's group with its user, both already converted to kernel entities.
 */
package uk.co.valroro.disciple.core.repository.groups.model.entity

import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.Group

data class GroupMembershipRequest(
        val group: Group,
        val user: Friend
)
