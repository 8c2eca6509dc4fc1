/*
 * Lists friends with a single row layout and wraps each row in a FriendViewHolder2 that reports
 * clicks through onViewClick. It adds no footer, selection state or layout switching.
 */
package app.chat.view

import android.view.View
import app.list.SectionedEndlessListAdapter
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.entity.Friend

class FriendListAdapter(val onViewClick: (Friend, Int) -> Unit) :
    SectionedEndlessListAdapter<Friend, Void>(
        R.layout.empty_list_element_blank,
        0,
        R.layout.shimmer_item_friends_and_followings,
        0,
        arrayListOf(),
        R.layout.group_info_member_item_extended
    ) {

    override fun createCustomViewHolder(view: View, viewType: Int): BaseEndlessListViewHolder2<Friend, Void> {
        return FriendViewHolder2(view, onViewClick)
    }
}
