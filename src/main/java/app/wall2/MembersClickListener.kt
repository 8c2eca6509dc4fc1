/*
 * Receives taps from the members strip: a member's avatar, or the see-all entry with its group and
 * type.
 */
package app.wall2

import avatar.AvatarWidgetViewModel

import uk.co.valroro.domain.members.list.MembersFragment.ListType

interface MembersClickListener {
    fun onMemberAvatarClicked(avatarWidgetVm: AvatarWidgetViewModel)
    fun onSeeAllClicked(groupKey: String?, type: ListType)
}
