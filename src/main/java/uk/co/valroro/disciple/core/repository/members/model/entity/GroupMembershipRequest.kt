/*
 * Links a user to a group they asked to join; its id joins the group name and user id with an
 * underscore, for example "Runners_7".
 */
package uk.co.valroro.disciple.core.repository.members.model.entity

import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

class GroupMembershipRequest(
        val group: Group,
        val user: Friend) : WithEntityId {
    override val id = "${group.name}_${user.id}"
}
