/*
 * Gives group list rows an id: a group uses its key, then its name, then its id; the footer uses a
 * constant.
 */
package uk.co.valroro.disciple.core.repository.groups.model.entity

import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

sealed class GroupListEntry(override val id: String) : WithEntityId {

    class GroupItem(val group: Group) : GroupListEntry(group.key ?: group.name ?: group.id)

    class GroupFooter : GroupListEntry("GROUP_FOOTER")
}
