/*
 * Shows chat messages through the shared endless-list adapter and picks the bubble or plain
 * message layout once, at construction. Before each bind, an empty-state holder receives the
 * current room-available-soon flag and the style, and bubble style replaces the inherited row
 * count.
 */
package app.chat

import android.annotation.SuppressLint
import app.list.EndlessListAdapter
import uk.co.valroro.adapter.BaseEndlessListViewHolder
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.repository.chat.model.ChatMessage

class LiveChatAdapter(
    private val bubbleStyle: Boolean
) : EndlessListAdapter<ChatMessage>(
    emptyLayout = R.layout.list_live_chat_empty to LiveChatEmptyViewHolder::class,
    customLayouts = listOf(
        (if (bubbleStyle) R.layout.item_chatmessage_bubble else R.layout.item_chatmessage) to ChatMessageViewHolder::class
    )
) {

    /**
     * Read on every bind of the empty holder and changed only through setRoomAvailableSoon.
     */
    private var roomAvailableSoon = false

    override fun onBindViewHolder(holder: BaseEndlessListViewHolder<*>, position: Int) {
        if (holder is LiveChatEmptyViewHolder<*>) {
            holder.updateEmptyState(roomAvailableSoon, bubbleStyle)
        }
        super.onBindViewHolder(holder, position)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setRoomAvailableSoon(value: Boolean) {
        this.roomAvailableSoon = value
        // A full refresh is used because the flag affects whichever row holds the empty view.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // In bubble style an empty ready list still takes one row for the empty view
        return if (!bubbleStyle) {
            super.getItemCount()
        } else filteredList.let { filteredList ->
            (if (filteredList is EndlessList.Ready) {
                if (filteredList.list.isEmpty()) 1 else filteredList.list.size
            } else 0)
        }
    }

}
