/*
 * Binds a pending friend request in the conversation list, with accept and ignore buttons. The
 * bind casts the item to RequestItem, so any other item type throws ClassCastException. Accept and
 * ignore swap both buttons for a progress view and pass the friend with 2 or 3; a row tap passes
 * 4.
 */
package app.chat.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.image.ImageLoader
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationListItem

class FriendRequestViewHolder(private val rootView: View, val viewClick: (Friend, Int) -> Unit) : BaseEndlessListViewHolder2<ConversationListItem, Void>(rootView) {

    /**
     * Stays null if the item carries no friend, in which case every click handler does nothing.
     */
    private var friendRequest: Friend? = null

    private val avatarView by lazy {
        itemView.findViewById<ImageView>(R.id.avatar_single)!!
    }
    private val participantsView by lazy {
        itemView.findViewById<TextView>(R.id.participants)!!
    }
    private val acceptButton by lazy {
        itemView.findViewById<View>(R.id.btn_accept)!!
    }
    private val ignoreButton by lazy {
        itemView.findViewById<View>(R.id.btn_ignore)!!
    }
    private val buttonsProgress by lazy {
        itemView.findViewById<View>(R.id.buttons_progress)!!
    }

    companion object {}

    init {
        // Registering listeners here forces the lazy button lookups at construction, so missing
        // ids fail immediately.
        rootView.setOnClickListener(this::onItemClick)
        acceptButton.setOnClickListener(this::onAcceptClick)
        ignoreButton.setOnClickListener(this::onIgnoreClick)
    }

    private fun onItemClick(view: View?) {
        friendRequest?.let { it -> viewClick(it, 4) }
    }

    /**
     * Hiding both buttons before the callback stops a second tap on this row until it is bound
     * again.
     */
    private fun onAcceptClick(view: View?) {
        friendRequest?.let {
            acceptButton.visibility = View.GONE
            ignoreButton.visibility = View.GONE
            buttonsProgress.visibility = View.VISIBLE
            viewClick(it, 2)
        }
    }

    private fun onIgnoreClick(view: View?) {
        friendRequest?.let {
            acceptButton.visibility = View.GONE
            ignoreButton.visibility = View.GONE
            buttonsProgress.visibility = View.VISIBLE
            viewClick(it, 3)
        }
    }

    override fun bindCustomView(element: ConversationListItem, v: Void?) {
        val request = (element as ConversationListItem.RequestItem).friendRequest
        this.friendRequest = request
        // Every bind restores the buttons and hides progress, so a recycled row does not keep
        // another request's progress state.
        acceptButton.visibility = View.VISIBLE
        ignoreButton.visibility = View.VISIBLE
        buttonsProgress.visibility = View.GONE
        // Avatar and name are set only when the request has a friend.
        request?.also { f ->
            val from = f.avatar
            ImageLoader.loadApiImage(from, avatarView)
            participantsView.text = f.displayName

        }
    }
}
