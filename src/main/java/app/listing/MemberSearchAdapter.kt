/*
 * Lists member search results: FriendElement positions use the member layout and a
 * FriendViewHolder wired to memberClick, while every other element uses the header layout and a
 * LabelViewHolder. The view type is the layout resource id itself, matched in
 * createCustomViewHolder and inflated unattached in inflateCustomItemLayout.
 */
package app.listing

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.list.SectionedEndlessListAdapter
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.entity.Friend

class MemberSearchAdapter(
    private val memberClick: (Friend) -> Unit
) : SectionedEndlessListAdapter<ListElement, Void>(
    itemLayout = R.layout.item_search_header,
    loaderLayout = R.layout.shimmer_item_friends_and_followings,
    emptyLayout = R.layout.item_search_member
) {
    private val memberLayout = R.layout.item_search_member
    private val headerLayout = R.layout.item_search_header

    override fun createCustomViewHolder(view: View, viewType: Int): BaseEndlessListViewHolder2<ListElement, Void> = when (viewType) {
        memberLayout -> FriendViewHolder(view, memberClick)
        else -> LabelViewHolder(view)
    }

    /**
     * Every element other than a FriendElement maps to the header layout.
     */
    override fun getItemLayout(position: Int): Int = when (items[position]) {
        is ListElement.FriendElement -> memberLayout
        else -> headerLayout
    }

    override fun inflateCustomItemLayout(context: Context, viewType: Int, parent: ViewGroup): View =
            LayoutInflater.from(context).inflate(viewType, parent, false)
}
