/*
 * Turns a friends page with its total count into member items, keeping only the first badge of
 * each friend.
 */
package app.wall2

import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.repository.groups.FriendsWithTotalCount
import uk.co.valroro.domain.members.list.MembersFragment.ListType

fun FriendsWithTotalCount.toMembersList(
    groupKey: String?,
    type: ListType
): List<MemberItem> {
    // at most 19 users; a full list gets a trailing item for the remaining count
    val users = friends.map { it.toUserItem() }.take(19).toMutableList<MemberItem>()
    // For example, 25 friends and totalCount 40 give 19 users plus a see-all of 21; exactly 19
    // friends with totalCount 19 still add one, with count 0.
    if (users.size == 19) {
        users.add(MemberItem.SeeAllItem(totalCount - 19, groupKey, type))
    }
    return users
}

fun Friend.toUserItem(): MemberItem.UserItem {
    val firstBadge = this.badges.getOrNull(0)
    return MemberItem.UserItem(
        this.displayName, this.avatar, this.id,
        firstBadge?.name, firstBadge?.svgUrl
    )
}
