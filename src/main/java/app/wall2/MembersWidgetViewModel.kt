/*
 * Builds the members section state for a wall widget and publishes it through membersLiveData,
 * forwarding avatar clicks and open events to an optional listener, which drops them when null.
 * The four show methods share one pattern: pick a singular or plural title from the item count,
 * enable see-all above four items, format the total with CompactNumberFormatter and post a
 * MembersData tagged with its list type. Only showNewMembers posts a null id, as it takes no group
 * key.
 */
package app.wall2


import app.nav.CompactNumberFormatter

import avatar.AvatarWidgetViewModel

import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId
import uk.co.valroro.domain.members.list.MembersFragment.ListType
import androidx.lifecycle.MutableLiveData

class MembersWidgetViewModel(
    override val id: String = "WALL_EMAIL_DIGEST",
    val listener: MembersListener? = null,
    val groupKey: String
) : WithEntityId {

    /**
     * postValue lets the show methods run off the main thread; several posts before the main
     * thread runs leave observers with only the last one.
     */
    val membersLiveData = MutableLiveData<MembersData>()

    fun onAvatarClicked(avatarWidgetVm: AvatarWidgetViewModel) {
        listener?.onAvatarClick(avatarWidgetVm)
    }

    fun onMembersEvent(data: OpenMembersData) {
        listener?.onMembersEvent(data)
    }

    /**
     * The groupKey argument, not the constructor's groupKey, becomes the section id.
     */
    fun showAdmins(
        groupKey: String, data: List<MemberItem>, memberCount: Int
    ) {
        // The title follows the size of data, not memberCount: one item gives the singular title
        // even when memberCount is 300.
        val titleRes = if (data.size == 1) R.string.new_group_admin else R.string.new_group_admins
        // Five or more items show the see-all button; four or fewer hide it.
        val seeMoreEnabled = data.size > 4
        membersLiveData.postValue(
            MembersData(
                groupKey,
                ListType.ADMINS,
                titleRes,
                data,
                CompactNumberFormatter.format(memberCount),
                seeMoreEnabled
            )
        )
    }

    fun showNewMembers(
        data: List<MemberItem>,
        memberCount: Int
    ) {
        // Same rule as the other sections: a single item picks the singular title.
        val titleRes = if (data.size == 1) R.string.new_app_member else R.string.new_app_members
        val seeMoreEnabled = data.size > 4
        membersLiveData.postValue(
            MembersData(
                null,
                ListType.APP_NEW,
                titleRes,
                data,
                CompactNumberFormatter.format(memberCount),
                seeMoreEnabled
            )
        )
    }

    fun showCommunityMembers(
        groupKey: String,
        data: List<MemberItem>,
        memberCount: Int
    ) {
        // Singular only when exactly one item is passed; an empty list gets the plural title.
        val titleRes =
            if (data.size == 1) R.string.community_member else R.string.community_members
        val seeMoreEnabled = data.size > 4
        membersLiveData.postValue(
            MembersData(
                groupKey,
                ListType.GROUP,
                titleRes,
                data,
                CompactNumberFormatter.format(memberCount),
                seeMoreEnabled
            )
        )
    }

    fun showNewGroupMembers(groupKey: String, data: List<MemberItem>, memberCount: Int) {
        val titleRes =
            if (data.size == 1) R.string.new_group_member else R.string.new_group_members
        val seeMoreEnabled = data.size > 4
        membersLiveData.postValue(
            MembersData(
                groupKey,
                ListType.GROUP_NEW,
                titleRes,
                data,
                CompactNumberFormatter.format(memberCount),
                seeMoreEnabled
            )
        )
    }

}
