/*
 * Endless list adapter for group members that maps each ListItem kind to a layout and view holder
 * by index, with a shimmer row while loading. Request and member headers share view type 0.
 */
package app.members

import app.list.EndlessListAdapter
import app.list.ListViewHolder
import uk.co.valroro.adapter.BaseEndlessListViewHolder
import uk.co.valroro.cvgnation.R

class MembersAdapter(
        private val showMemberActions: Boolean,
        private val onClick: (ListItem, Int) -> Unit
) : EndlessListAdapter<ListItem>(
        loaderLayout = R.layout.shimmer_item_member to ListViewHolder::class,
        customLayouts = listOf(
                R.layout.group_item_member_divider to HeaderViewHolder::class,
                R.layout.group_info_member_item_extended to MemberViewHolder::class,
                R.layout.group_info_member_item_extended to MemberRequestViewHolder::class
        ),
        // The view type is the index of the matching entry in viewHolders
        customItemType = { _: Int, element: ListItem ->
            when (element) {
                is ListItem.RequestHeader, is ListItem.MembersHeader -> 0
                is ListItem.Member -> 1
                is ListItem.MemberRequest -> 2
            }
        },
        listener = onClick
) {

    companion object {}

    // Every created holder passes through here before the base handling; MemberViewHolder
    // instances receive showMemberActions as their friendActionsEnabled flag.
    override fun onViewHolderCreated(newViewHolder: BaseEndlessListViewHolder<ListItem>): BaseEndlessListViewHolder<ListItem> {
        (newViewHolder as? MemberViewHolder)?.friendActionsEnabled = showMemberActions
        return super.onViewHolderCreated(newViewHolder)
    }

}
