package app.chat.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.list.SectionedEndlessListAdapter
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationMessage

class ChatMessageAdapter(
    val isAnAuthor: (String) -> Boolean,
    val onMessageClick: (ConversationMessage, Int) -> Unit
) :
    SectionedEndlessListAdapter<ConversationMessage, Void>(
        R.layout.empty_list_element_blank,
        0,
        R.layout.shimmer_item_friends_and_followings,
        0,
        arrayListOf(),
        R.layout.item_chatmessage_self
    ) {

    private var extraPadding = false

    /**
     * Placeholders are turned off so an empty or loading chat shows no shimmer rows.
     */
    override fun shouldShowPlaceholders(): Boolean {
        return false
    }

    override fun createCustomViewHolder(view: View, viewType: Int): BaseEndlessListViewHolder2<ConversationMessage, Void> {
        val viewHolder = ConversationMessageViewHolder(
            view, onMessageClick,
            { chatMessage -> this.shouldHaveTimestamp(chatMessage) },
            { chatMessage -> this.shouldDisplayPadding(chatMessage) },
            { chatMessage -> this.shouldDisplayAvatar(chatMessage) }
        )
        // The divider flag is read only when a holder is created, so changing extraPadding later
        // affects only holders created after the change.
        viewHolder.setShowDivider(extraPadding)
        return viewHolder
    }

    override fun inflateCustomItemLayout(context: Context, viewType: Int, parent: ViewGroup): View {
        // Inflated against the parent, so layout params from the item's root tag are applied.
        return LayoutInflater.from(context).inflate(viewType, parent, false)
    }

    override fun getItemLayout(viewType: Int): Int {
        if (items.isEmpty()) {
            return super.getItemLayout(viewType)
        }
        // The base adapter passes the position here as viewType, so the value indexes into the
        // items.
        val item = this.getItemAt(viewType) as ConversationMessage
        // Messages written by the current user use their own layout
        val otherLayout = if (isAnAuthor(item.author.id)) {
            R.layout.item_chatmessage_self
        } else {
            R.layout.item_chatmessage_other
        }
        return otherLayout
    }

    fun setExtraPadding(extraPadding: Boolean) {
        this.extraPadding = extraPadding
    }

    // True for the last message in the list or when the next message has another author
    fun shouldDisplayAvatar(chatMessage: ConversationMessage): Boolean {
        val i = items.indexOf(chatMessage)
        val size = items.size
        // A message that is not in the list gives -1 from indexOf; that passes this check and then
        // reads the first item as the next one.
        if (i >= size - 1) {
            return true
        }
        // Any single-item list has already returned above, so this check never changes the result.
        if (size == 1) {
            return true
        }
        val nextAuthorId = (items[i + 1] as ConversationMessage).author.id
        return nextAuthorId != chatMessage.author.id
    }

    // True when the next message has another author; never for the last message
    fun shouldDisplayPadding(chatMessage: ConversationMessage): Boolean {
        val i = items.indexOf(chatMessage)
        // A message that is not in the list gives -1, so the first item is compared as the next
        // one.
        if (i == items.size - 1) {
            return false
        }
        val nextAuthorId = (items[i + 1] as ConversationMessage).author.id
        return chatMessage.author.id != nextAuthorId
    }

    // True for the first and last message, or when the next message falls on another day of the year
    fun shouldHaveTimestamp(chatMessage: ConversationMessage): Boolean {
        val i = items.indexOf(chatMessage)
        if (i == 0) {
            return true
        }
        // Day of year ignores the year, so messages exactly a year apart on the same day count as
        // the same day.
        if (i == items.size - 1) {
            return true
        }
        val thatDate = (items[i + 1] as ConversationMessage).sentAt.dayOfYear
        val thisDate = chatMessage.sentAt.dayOfYear
        val result = thisDate != thatDate
        return result
    }

}
