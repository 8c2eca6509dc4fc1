/*
 * Shows one request to join as a row with an avatar, a name and approve and cancel buttons, and
 * reports taps to the onClick callback with an action code. bind stores the item so that the click
 * listeners set up in init can pass it back. A press on either button swaps the buttons for a
 * progress bar until the row is bound again.
 */
package app.members

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import app.image.ImageLoader
import uk.co.valroro.adapter.BaseEndlessListViewHolder
import uk.co.valroro.cvgnation.R

class MemberRequestViewHolder(root: View,
                              onClick: (ListItem, action: Int) -> Unit
) : BaseEndlessListViewHolder<ListItem>(root, onClick) {
    private val view: View = root
    private val memberName: TextView by lazy { view.findViewById<TextView>(R.id.group_info_member_name) as TextView }
    private val memberAvatar: ImageView by lazy { view.findViewById<ImageView>(R.id.group_info_member_avatar) as ImageView }
    private val progressBar: ProgressBar by lazy { view.findViewById<ProgressBar>(R.id.progressBar) as ProgressBar }
    private val approveLayout: RelativeLayout by lazy { view.findViewById<RelativeLayout>(R.id.approveLayout) as RelativeLayout }
    private val approveButton: TextView by lazy { view.findViewById<TextView>(R.id.btn_accept) as TextView }
    private val cancelButton: TextView by lazy { view.findViewById<TextView>(R.id.btn_cancel) as TextView }

    private val addFriendLayout: RelativeLayout by lazy { view.findViewById<RelativeLayout>(R.id.addFriendLayout) as RelativeLayout }

    /**
     * Stays null until the first bind, so a click before that invokes no callback.
     */
    private var element: ListItem? = null

    /**
     * Reading the lazy views here resolves them by id during construction.
     */
    init {
        approveButton.setOnClickListener {
            setButtonsVisible(true)
            element?.apply {
                // action 1: approve the request
                onClick.invoke(this, 1)
            }
        }

        cancelButton.setOnClickListener {
            setButtonsVisible(true)
            element?.apply {
                // action 2: cancel the request
                onClick.invoke(this, 2)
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

        if (element is ListItem.MemberRequest) {
            val avatar =  element.groupMembershipRequest.user.avatar

            ImageLoader.loadApiImage(avatar, memberAvatar)
            // Clears any progress state left on this reused holder by an earlier button press.
            setButtonsVisible(false)

            // A request row shows only the approve area; the add-friend area stays hidden.
            approveLayout.visibility = View.VISIBLE
            addFriendLayout.visibility = View.GONE

            memberName.text = element.groupMembershipRequest.user.displayName
        }
    }

    /**
     * Passing true shows the progress bar and makes both buttons invisible while keeping their
     * space in the layout; passing false does the reverse.
     */
    private fun setButtonsVisible(visible: Boolean) {
        progressBar.isVisible = visible

        approveButton.isInvisible = visible
        cancelButton.isInvisible = visible
    }
}
