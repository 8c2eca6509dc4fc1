/*
 * Binds one friend into a member row showing the avatar and display name, and passes the friend
 * with 1 when the row is tapped. The approve and add-friend layouts are hidden on every bind, so
 * this holder never shows them.
 */
package app.chat.view

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.image.ImageLoader
import view.onClick
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.entity.Friend

class FriendViewHolder2(val rootView:View, val viewClick: (Friend, Int) -> Unit) : BaseEndlessListViewHolder2<Friend, Void>(rootView) {

    /**
     * Null until the first bind, so a tap before then is ignored.
     */
    var friend : Friend? = null
        private set
    val memberName: TextView by lazy {rootView.findViewById<TextView>(R.id.group_info_member_name)!!
}
    val memberAvatar: ImageView by lazy { rootView.findViewById<ImageView>(R.id.group_info_member_avatar)!!
    }

    val approveLayout: RelativeLayout by lazy { rootView.findViewById<RelativeLayout>(R.id.approveLayout)!! }
    val addFriendLayout: RelativeLayout by lazy { rootView.findViewById<RelativeLayout>(R.id.addFriendLayout)!! }

    companion object {}

    init{
        rootView.onClick { _ ->
            friend?.let {
                viewClick(it, 1)
            }
        }
    }


    override fun bindCustomView(element: Friend, v: Void?) {
        friend = element

        // Uses the POST placeholder while the avatar loads or if it fails.
        ImageLoader.loadApiImage(element.avatar, memberAvatar, ImageLoader.AvatarPlaceholder.POST)
        memberName.text = element.displayName
        approveLayout.visibility = View.GONE
        addFriendLayout.visibility = View.GONE
    }

}
