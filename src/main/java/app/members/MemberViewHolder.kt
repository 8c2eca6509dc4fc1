/*
 * Shows one group member as a row with an avatar, a badged name and a friend-request status label,
 * and reports taps to onClick with an action code. bind stores the item and its Friend, and the
 * listeners set up in init read both, so bind must run before any tap on the label. Whether the
 * label area shows at all depends on friendActionsEnabled and on the member's relationship.
 */
package app.members

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import app.clicks.binder
import app.image.ImageLoader
import app.styling.appComponent
import author.applyBadges
import uk.co.valroro.adapter.BaseEndlessListViewHolder
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.Relationship

class MemberViewHolder(root: View,
                       onClick: (ListItem, action: Int) -> Unit
) : BaseEndlessListViewHolder<ListItem>(root, onClick) {

    private val view: View = root
    private val memberName: TextView by lazy { view.findViewById<TextView>(R.id.group_info_member_name) as TextView }
    private val memberAvatar: ImageView by lazy { view.findViewById<ImageView>(R.id.group_info_member_avatar) as ImageView }
    private val progressBar: ProgressBar by lazy { view.findViewById<ProgressBar>(R.id.progressBar) as ProgressBar }
    private val approveLayout: RelativeLayout by lazy { view.findViewById<RelativeLayout>(R.id.approveLayout) as RelativeLayout }

    private val addFriendLayout: RelativeLayout by lazy { view.findViewById<RelativeLayout>(R.id.addFriendLayout) as RelativeLayout }
    private val addFriendIcon: ImageView by lazy { view.findViewById<ImageView>(R.id.add_friend_icon) as ImageView }
    private val addFriendText: TextView by lazy { view.findViewById<TextView>(R.id.add_friend_text) as TextView }
    private val addFriendProgressBar: ProgressBar by lazy { view.findViewById<ProgressBar>(R.id.friendProgressBar) as ProgressBar }

    /**
     * Read on each bind; setting it to false hides the friend area on rows bound after that.
     */
    var friendActionsEnabled : Boolean = true

    private var element: ListItem? = null

    /**
     * Set only when a Member is bound; the label listener reads it, and reading it before that
     * throws.
     */
    lateinit var participant: Friend

    init {
        // Only an outgoing request reacts: it shows the spinner and reports action 4. An incoming
        // request, or any other relationship, does nothing.
        addFriendText.binder onClick@{
            if (participant.relationship === Relationship.INCOMING_FRIEND_REQUEST) {
                return@onClick
            }
            if (participant.relationship === Relationship.OUTGOING_FRIEND_REQUEST) {
                setActionVisibility(true)
                element?.apply {
                    // action 4: tap on a pending outgoing friend request
                    onClick.invoke(this, 4)
                }
            }
        }
        root.setOnClickListener {
            element?.apply {
                // action 0: plain tap on the row
                onClick.invoke(this, 0)
            }
        }
    }

    override fun bind(element: ListItem) {
        super.bind(element)

        this.element = element

        if (element is ListItem.Member) {
            val avatarUri =  element.participant2.avatar

            ImageLoader.loadApiImage(avatarUri, memberAvatar)
            // Clears a spinner left by an earlier label tap before the row is reused.
            setActionVisibility(false)
            memberName.text = element.participant2.displayName
            memberName.applyBadges(element.participant2.badges, 10f, 4f)

            // A member row hides the approve area and shows the friend area, which the check below
            // may hide again.
            approveLayout.visibility = View.GONE
            addFriendLayout.visibility = View.VISIBLE
            participant = element.participant2

            // Example: a member whose relationship is FRIEND or SELF, or who does not accept
            // requests, gets the friend area hidden; a stranger who accepts requests goes on to
            // the when below.
            if (friendActionsEnabled && (participant.acceptsFriendsRequests && (participant.relationship !== Relationship.FRIEND && participant.relationship !== Relationship.SELF))) {
                // Every branch hides the icon and uses the colour appComponent resolves for
                // post_text; only the label text differs.
                when (participant.relationship) {
                    Relationship.OUTGOING_FRIEND_REQUEST -> {
                        setActionVisibility(false)
                        addFriendIcon.isVisible = false
                        addFriendText.setText(R.string.user_friend_requested)
                        addFriendText.setTextColor(view.appComponent.color("post_text"))
                    }
                    Relationship.INCOMING_FRIEND_REQUEST -> {
                        setActionVisibility(false)
                        addFriendIcon.isVisible = false
                        addFriendText.setText(R.string.user_friend_request_incoming)
                        addFriendText.setTextColor(view.appComponent.color("post_text"))
                    }
                    else -> {
                        setActionVisibility(false)
                        addFriendIcon.isVisible = false
                        addFriendText.text = ""
                        addFriendText.setTextColor(view.appComponent.color("post_text"))
                    }
                }
            } else {
                addFriendLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Passing true shows the spinner and makes the icon and label invisible while keeping their
     * space; passing false does the reverse.
     */
    private fun setActionVisibility(visibile: Boolean) {
        addFriendProgressBar.isVisible = visibile
        addFriendIcon.isInvisible = visibile
        addFriendText.isInvisible = visibile
    }
}
