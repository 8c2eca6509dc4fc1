/*
 * Binds one conversation row: a single or group avatar, a preview of the latest message,
 * participant names, an unread marker and a relative timestamp. The bound conversation is kept in
 * a field so the click listener set once in init reports whatever is currently shown.
 * currentUserId must be set before binding for group previews to mark the user's own messages.
 */
package app.chat.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.image.ImageLoader
import app.nav.relativeTimeString
import app.styling.appComponent
import view.onClick
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.conversation.model.Conversation
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationListItem

class ConversationViewHolder(
    rootView: View,
    private val onViewClick: (Conversation, Int) -> Unit
) : BaseEndlessListViewHolder2<ConversationListItem, Void>(rootView) {

    /**
     * Looked up once on first use; the !! throws if the layout lacks this id.
     */
    private val avatarView by lazy { itemView.findViewById<ImageView>(R.id.avatar_single)!! }
    private val partyAvatarView by lazy { itemView.findViewById<View>(R.id.avatar_party)!! }
    private val partyCountView by lazy { itemView.findViewById<TextView>(R.id.party_count)!! }
    private val participantsView by lazy { itemView.findViewById<TextView>(R.id.participants)!! }
    private val lastMessageView by lazy { itemView.findViewById<TextView>(R.id.last_message)!! }
    private val newMessagesView by lazy { itemView.findViewById<View>(R.id.new_messages)!! }
    private val timestampView by lazy { itemView.findViewById<TextView>(R.id.fm_conv_timestamp)!! }

    var currentUserId: String? = null
    var conversation: Conversation? = null

    init {
        // Ignored while nothing is bound; otherwise the callback gets the conversation and the
        // fixed value 1.
        rootView.onClick { conversation?.let { onViewClick(it, 1) } }
    }

    override fun bindCustomView(element: ConversationListItem, payload: Void?) {
        // Any other ConversationListItem subtype makes this cast throw ClassCastException.
        val conv = (element as ConversationListItem.ConversationItem).conversation
        // Stored before the null check, so binding a null conversation also stops clicks from
        // reporting the previous one.
        conversation = conv
        if (conv == null) return

        if (conv.isParty) {
            partyAvatarView.visibility = View.VISIBLE
            avatarView.visibility = View.GONE
            partyCountView.text = partyCountView.context.getString(R.string.plus_number, conv.memberships.size)
        } else {
            if (conv.others.isNotEmpty()) {
                partyAvatarView.visibility = View.GONE
                avatarView.visibility = View.VISIBLE
                ImageLoader.loadApiImage(conv.other.user.avatar, avatarView)
            } else {
                partyAvatarView.visibility = View.GONE
                avatarView.visibility = View.VISIBLE
                avatarView.setImageDrawable(avatarView.context.appComponent.getDrawable("avatar_placeholder_post"))
            }
        }
        val latest = conv.lastMessage
        var lastMessageText = conv.lastMessage?.content

        if (conv.isParty) {
            // Group previews name the author: the user's own message uses the you_message_preview
            // string, and anyone else's reads as displayName: content.
            lastMessageText = if (latest?.author?.id == currentUserId) {
                itemView.context.getString(R.string.you_message_preview, lastMessageText)
            } else {
                "${latest?.author?.displayName}: $lastMessageText"
            }
        }
        lastMessageView.text = lastMessageText
        participantsView.text = conv.othersText
        // INVISIBLE keeps the marker's space, so the row layout does not shift.
        newMessagesView.visibility = if (conv.hasNewMessages()) View.VISIBLE else View.INVISIBLE

        if (latest != null && latest.sentAt != null) {
            timestampView.text = latest.sentAt.relativeTimeString(itemView.context)
        }
    }

    companion object {
    }
}
