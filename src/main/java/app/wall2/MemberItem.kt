/*
 * Models the two kinds of entry in a members strip: one user with an optional first badge, or a
 * trailing see-all entry carrying a remaining count.
 */
package app.wall2

import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.domain.members.list.MembersFragment.ListType

sealed class MemberItem {
    class UserItem(
        val name: String,
        val avatar: ImageFromApi?,
        val userId: String,
        val badgeName: String?,
        val badgeSvgUrl: String?
    ) : MemberItem()

    class SeeAllItem(
        val count: Int,
        val groupKey: String?,
        val type: ListType
    ) : MemberItem()

}
