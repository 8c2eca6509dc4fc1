/*
 * Binds one Friend row in an endless list. It shows the friend's name and avatar. When
 * relationship actions are on, the friend's relationship decides which of the request label, the
 * add button and the progress bar are visible. Both click handlers read the Friend stored by the
 * last bind, so clicks before the first bind do nothing. Clicks report to onClick with one of the
 * companion's action codes. A tap on the buttons area swaps the row to a spinner that stays until
 * the row is bound again.
 */
package friends

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import app.clicks.binder as bind
import app.image.ImageLoader
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.Relationship

class FriendViewHolder(
    root: View,
    private val showRelationshipActions: Boolean,
    private val onClick: (Friend, Int) -> Unit
) : BaseEndlessListViewHolder2<Friend, Void>(root) {

    private val rootView = root
    /**
     * Each view is looked up on first use, and requireViewById throws if the layout lacks the id.
     */
    private val name by lazy { rootView.requireViewById<TextView>(R.id.name) }
    private val avatar by lazy { rootView.requireViewById<ImageView>(R.id.avatar) }
    private val buttonsLayout by lazy { rootView.requireViewById<RelativeLayout>(R.id.buttons_layout) }
    private val addFriend by lazy { rootView.requireViewById<TextView>(R.id.add_friend) }
    private val requestSent by lazy { rootView.requireViewById<TextView>(R.id.request_sent) }
    private val progressBar by lazy { rootView.requireViewById<ProgressBar>(R.id.progress_bar) }

    private var friend: Friend? = null

    // Action codes passed to onClick
    companion object {
        const val ADD_FRIEND = 2
        const val OPEN_FRIEND = 3
    }

    init {
        // friend is read at click time, so a recycled holder reports whichever Friend it was last
        // bound to.
        rootView.bind { friend?.let { onClick(it, OPEN_FRIEND) } }

        // Accessing buttonsLayout here resolves that lazy view during construction.
        buttonsLayout.bind {
            friend?.let {
                when(it.relationship) {
                    // Only an outgoing request reacts to the tap. For example, a friend with
                    // OUTGOING_FRIEND_REQUEST gives onClick(friend, 2), then the spinner replaces
                    // the label. Any other relationship ignores the tap.
                    Relationship.OUTGOING_FRIEND_REQUEST -> {
                        onClick(it, ADD_FRIEND)
                        showProgress()
                    }
                    else -> {}
                }
            }
        }
    }

    override fun bindCustomView(item: Friend, unused: Void?) = bindFriend(item, unused)

    fun bindFriend(element: Friend, unused: Void?) {
        this.friend = element

        name.text = element.displayName

        // The avatar is cleared before each load because the holder is reused across rows.
        ImageLoader.clear(avatar)
        ImageLoader.loadApiImage(element.avatar, avatar, ImageLoader.AvatarPlaceholder.POST)

        // With actions off, all three indicators are GONE so they take no space, and the
        // relationship is never checked.
        if(!this.showRelationshipActions) {
            progressBar.visibility = View.GONE
            addFriend.visibility = View.GONE
            requestSent.visibility = View.GONE
            return
        }

        when(element.relationship) {
            Relationship.INCOMING_FRIEND_REQUEST -> {
                requestSent.setText(R.string.user_friend_request_incoming)
                // INVISIBLE keeps the hidden views' space, so the label occupies the same slot as
                // the button and spinner. The GONE branches remove that space entirely.
                progressBar.visibility = View.INVISIBLE
                addFriend.visibility = View.INVISIBLE
                requestSent.visibility = View.VISIBLE
            }
            Relationship.OUTGOING_FRIEND_REQUEST -> {
                requestSent.setText(R.string.user_friend_requested)
                progressBar.visibility = View.INVISIBLE
                addFriend.visibility = View.INVISIBLE
                requestSent.visibility = View.VISIBLE
            }
            // NO_RELATION and every other relationship hide all three indicators in the same way.
            Relationship.NO_RELATION -> {
                progressBar.visibility = View.GONE
                addFriend.visibility = View.GONE
                requestSent.visibility = View.GONE
            }
            else -> {
                progressBar.visibility = View.GONE
                addFriend.visibility = View.GONE
                requestSent.visibility = View.GONE
            }
        }
    }

    /**
     * Nothing here hides the spinner again; only the next bindFriend call resets the three
     * visibilities.
     */
    private fun showProgress() {
        requestSent.visibility = View.INVISIBLE
        addFriend.visibility = View.INVISIBLE
        progressBar.visibility = View.VISIBLE
    }
}
