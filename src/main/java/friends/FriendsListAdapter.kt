/*
 * Feeds Friend rows to a sectioned endless list. It passes the column count and the row and
 * shimmer layouts up to SectionedEndlessListAdapter, and it creates a FriendViewHolder for every
 * view type.
 */
package friends

import android.view.View
import app.list.SectionedEndlessListAdapter
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.entity.Friend

class FriendsListAdapter(private val onClick: (Friend, Int) -> Unit, columns: Int,
                         private val showRelationshipActions: Boolean):
        SectionedEndlessListAdapter<Friend, Void>(columns, 0, R.layout.shimmer_item_friends_and_followings, 0, arrayListOf(), R.layout.item_friends_and_followings) {
    /**
     * viewType is ignored, and every holder shares the adapter's onClick and
     * showRelationshipActions flag.
     */
    override fun createCustomViewHolder(view: View, viewType: Int): BaseEndlessListViewHolder2<Friend, Void> {
        return FriendViewHolder(view, showRelationshipActions, onClick)
    }
}
