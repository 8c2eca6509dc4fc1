/*
 * Shows a mixed list of conversations and friend requests, choosing a layout for each item and
 * then a view holder from that layout id. getItemLayout returns item_fm_conversation for
 * ConversationItem entries and the request layout for anything else. inflateCustomItemLayout and
 * createCustomViewHolder then get that id as viewType. The adapter also stores a nullable search
 * term, read when a row is bound, and a selection-mode flag, read when the footer is queried.
 */
package app.chat.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.list.SectionedEndlessListAdapter
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.repository.conversation.model.Conversation
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationListItem

class ConversationListAdapter(
    private val onMessageClick: (Conversation, Int) -> Unit,
    private val onRequestClick: (Friend, Int) -> Unit
) : SectionedEndlessListAdapter<ConversationListItem, Void>(
    R.layout.empty_list_element_blank,
    0,
    R.layout.shimmer_conversation,
    R.layout.item_conversations_list_footer,
    arrayListOf(),
    R.layout.item_fm_conversation
) {

    private var selectionMode = false
    private var searchTerm : String? = null

    /**
     * The footer row shows only while selection mode is on. setSelectionMode just stores the flag,
     * so the footer changes the next time this is queried.
     */
    override fun isFooterEnabled(): Boolean {
        return selectionMode
    }

    override fun createCustomViewHolder(view: View, viewType: Int): BaseEndlessListViewHolder2<ConversationListItem, Void> {
        // This matches the request layout id from getItemLayout. Every other id, including
        // item_fm_conversation, gets a ConversationViewHolder.
        return if (viewType == R.layout.item_conversation_request) {
            FriendRequestViewHolder(view, onRequestClick)
        } else {
            ConversationViewHolder(view, onMessageClick)
        }
    }

    override fun inflateCustomItemLayout(context: Context, viewType: Int, parent: ViewGroup): View {
        return LayoutInflater.from(context).inflate(viewType, parent, false)
    }

    /**
     * The argument is passed to getItemAt as an index. With no items, the base layout is used so
     * the empty-state row still renders.
     */
    override fun getItemLayout(viewType: Int): Int {
        if (items.isEmpty()) {
            return super.getItemLayout(viewType)
        }
        return when (this.getItemAt(viewType) as ConversationListItem) {
            is ConversationListItem.ConversationItem -> R.layout.item_fm_conversation
            else -> R.layout.item_conversation_request
        }
    }

    fun setSelectionMode(selectionMode:Boolean){
        this.selectionMode = selectionMode
    }

    /**
     * Copies the stored search term into each ConversationViewHolder's currentUserId before the
     * base bind, so the value is set when the row is drawn. Request holders are left as they are.
     */
    override fun onBindViewHolder(holder: BaseEndlessListViewHolder2<ConversationListItem, Void>, position: Int) {
        if(holder is ConversationViewHolder){
            holder.currentUserId = searchTerm
        }
        super.onBindViewHolder(holder, position)
    }

    fun setSearchTerm(searchTerm: String?) {
        this.searchTerm = searchTerm
    }
}
