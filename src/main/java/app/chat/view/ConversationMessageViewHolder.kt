/*
 * Binds one chat message into a list row: its text with links made clickable, the author's avatar
 * and name, a relative timestamp and a divider, each shown or hidden by predicates the caller
 * supplies. The click handlers set up at construction read the message stored by the latest bind,
 * so taps before any bind do nothing. The showDivider flag is read in two places: at bind time it
 * controls whether the sender name is visible, and at tap time it decides whether avatar taps
 * reach the callback.
 */
package app.chat.view

import android.text.util.Linkify
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.image.ImageLoader
import app.nav.relativeTimeString
import view.onClick
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.value.Relationship
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationMessage

class ConversationMessageViewHolder(val rootView : View, val viewClick : (ConversationMessage, Int) -> Unit, val shouldDisplayTimestamp : (ConversationMessage) -> Boolean, val shouldDisplayPadding : (ConversationMessage) -> Boolean, val shouldDisplayAvatar : (ConversationMessage) -> Boolean) : BaseEndlessListViewHolder2<ConversationMessage, Void>(rootView) {
    var message: ConversationMessage? = null
        private set
    /**
     * False until setShowDivider is called; changing it affects sender visibility only on the next
     * bind, but affects avatar clicks at once.
     */
    private var showDivider: Boolean = false

    /**
     * Avatar and sender lookups may return null, so the layout can omit them; the views below use
     * !! and must exist or the first bind throws.
     */
    private val avatarView: ImageView? by lazy {
        itemView.findViewById<ImageView?>(R.id.avatar)
    }
    private val senderView: TextView? by lazy {
        itemView.findViewById<TextView?>(R.id.sender)
    }
    private val contentView by lazy {
        itemView.findViewById<TextView>(R.id.content)!!
    }
    private val timestampView by lazy {
        itemView.findViewById<TextView>(R.id.timestamp)!!
    }
    private val dividerView by lazy {
        itemView.findViewById<View>(R.id.divider)!!
    }


    companion object

    /**
     * True only when a message is bound, its author is not SELF, the avatar predicate passes and
     * showDivider is set; for example, your own message with an avatar shown still returns false.
     */
    fun isAuthorClickable(): Boolean {
        val m = message ?: return false

        val isNotSelf = m.author?.relationship != Relationship.SELF
        val shouldDisplayAvatarResult = shouldDisplayAvatar(message!!)
        val result = isNotSelf && shouldDisplayAvatarResult && showDivider
        return result
    }

    fun setShowDivider(showDivider: Boolean) {
        this.showDivider = showDivider
    }

    init {
        // A row tap passes the message with 1; an avatar tap passes 4, and only when
        // isAuthorClickable holds at the moment of the tap.
        rootView.onClick { _ ->
            message?.let {
                viewClick(it, 1)
            }
        }
        avatarView?.onClick { _ ->
            message?.let {
                if (isAuthorClickable()) {
                    viewClick(it, 4)
                }
            }
        }
    }

    override fun bindCustomView(element: ConversationMessage, v: Void?) {
        this.message = element

        avatarView?.let {
            ImageLoader.loadApiImage(element.author.avatar, it)
        }
        // INVISIBLE rather than GONE keeps the avatar's space in the layout when it is hidden.
        avatarView?.visibility = if (shouldDisplayAvatar(element)) View.VISIBLE else View.INVISIBLE
        // The name shows only when both the avatar predicate and showDivider are true; otherwise
        // it takes no space.
        senderView?.visibility = if (shouldDisplayAvatar(element) && showDivider) View.VISIBLE else View.GONE

        senderView?.text = element.author.displayName

        contentView.apply {
            text = element.content
            // The link colour is set to the current text colour before linkifying, so links do not
            // take a separate colour.
            setLinkTextColor(currentTextColor)
            Linkify.addLinks(this, Linkify.ALL)
        }

        timestampView.visibility = if (shouldDisplayTimestamp(element)) View.VISIBLE else View.GONE
        timestampView.apply {
            val sentAt = element.sentAt
            val ctx = context
            // The relative time is computed once per bind and does not update until the row is
            // bound again.
            text = sentAt.relativeTimeString(ctx)
        }

        dividerView.visibility = if (shouldDisplayPadding(element)) View.VISIBLE else View.GONE
    }

}
