/*
 * Shows a list of members in a RecyclerView. The ListAdapter takes MemberListItem lists and diffs
 * them with MemberDiffCallback. It builds a header holder for row 0 and member holders for every
 * other row, and binds a holder only when its item type matches. Member rows send avatar, row and
 * message taps back to the two callbacks given at construction. The lifecycle owner is handed down
 * to every avatar widget.
 */
package app.members.directory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import avatar.AvatarWidgetListener
import avatar.AvatarWidgetViewModel
import view.onClick as clicks
import app.image.ImageLoader.AvatarPlaceholder
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.value.Relationship
import uk.co.valroro.widgets.avatar.AvatarWidget
import view.setGone

class MemberDirectoryAdapter(
    private val lifecycleOwner: LifecycleOwner,
    private val onProfileClicked: (MemberListItem) -> Unit,
    private val onMessageClicked: (MemberListItem) -> Unit
) : ListAdapter<MemberListItem, RecyclerView.ViewHolder>(MemberListItem.MemberDiffCallback) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The item type and the holder type are checked separately, so a row whose item kind does
        // not match the holder made for its position is left unbound rather than failing.
        when (val item = getItem(position)) {
            is MemberListItem.MemberItem -> {
                if (holder is MemberViewHolder) {
                    holder.bind(item)
                }
            }
            is MemberListItem.HeaderItem -> {
                if (holder is HeaderViewHolder) {
                    holder.bind(item)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // viewType comes from getItemViewType, so only the two constants in the companion reach
        // here; any other value throws.
        return when (viewType) {
            TYPE_HEADER -> {
                val view = inflater.inflate(R.layout.item_member_directory_header, parent, false)
                HeaderViewHolder(view)
            }
            TYPE_MEMBER -> {
                val view = inflater.inflate(R.layout.item_member_directory, parent, false)
                MemberViewHolder(view, lifecycleOwner, onProfileClicked, onMessageClicked)
            }
            else -> throw IllegalStateException("Not supported view type")
        }
    }

    // The first row is always treated as the header.
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) TYPE_HEADER else TYPE_MEMBER
    }

    class MemberViewHolder(
        private val view: View,
        private val lifecycleOwner: LifecycleOwner,
        private val onProfileClicked: (MemberListItem) -> Unit,
        private val onMessageClicked: (MemberListItem) -> Unit
    ) : RecyclerView.ViewHolder(view) {
        /**
         * Each view is looked up once, on first use, and then reused every time this holder is
         * recycled; the !! throws if the inflated layout lacks that id.
         */
        private val memberName by lazy { view.findViewById<TextView>(R.id.member_name)!! }
        private val memberTitle by lazy { view.findViewById<TextView>(R.id.member_title)!! }
        private val avatarWidget by lazy { view.findViewById<AvatarWidget>(R.id.member_avatar)!! }
        private val messageButton by lazy { view.findViewById<View>(R.id.btnMessage)!! }

        fun bind(item: MemberListItem.MemberItem) {
            // Only the first badge is shown; with an empty badge list, both the badge name and the
            // URL passed below are null.
            val badge = item.friend.badges.getOrNull(0)
            // A new avatar view model is built on every bind, so after recycling, an avatar tap
            // reports the item now bound rather than an earlier one.
            val avatarVm = AvatarWidgetViewModel(object : AvatarWidgetListener {
                override fun onAvatarClick(avatarWidgetVm: AvatarWidgetViewModel) {
                    onProfileClicked(item)
                }
            })

            avatarWidget.bind(lifecycleOwner, avatarVm)
            avatarWidget.badgeImageSize = BADGE_IMAGE_SIZE
            avatarWidget.badgePadding = BADGE_PADDING
            avatarWidget.verifiedMarkSize = VERIFIED_MARK_SIZE
            avatarVm.bind(
                item.friend.id,
                item.friend.avatar,
                badge?.name,
                badge?.svgUrl,
                item.friend.verified,
                AvatarPlaceholder.POST
            )

            memberName.text = item.title
            memberTitle.text = item.subtitle

            // Any relationship other than FRIEND passes true to setGone, so only friends get the
            // message button.
            messageButton.setGone(item.friend.relationship != Relationship.FRIEND)
            messageButton.clicks { onMessageClicked(item) }
            // Tapping anywhere on the row and tapping the avatar both call onProfileClicked with
            // the same item.
            view.clicks { onProfileClicked(item) }
        }

        companion object {
            private const val BADGE_IMAGE_SIZE = 16
            private const val BADGE_PADDING = 4
            private const val VERIFIED_MARK_SIZE = 28
        }
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val label by lazy { itemView.findViewById<TextView>(R.id.label)!! }

        fun bind(item: MemberListItem.HeaderItem) {
            label.text = item.message
        }
    }

    companion object {
        /**
         * These values must match the two branches of onCreateViewHolder.
         */
        private const val TYPE_HEADER = 0
        private const val TYPE_MEMBER = 1
    }
}
