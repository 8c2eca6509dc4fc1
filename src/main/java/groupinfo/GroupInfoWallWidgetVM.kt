package groupinfo

import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

/**
 * The card at the top of a group's wall that shows the group.
 */
class GroupInfoWallWidgetVM(
    override val id: String = "GROUP_HEADER_WALL",
    val listener: GroupInfoListener? = null,
    val group: Group
) : WithEntityId
