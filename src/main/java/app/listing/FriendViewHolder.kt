/*
 * Row holder that shows a friend's display name and avatar and reports taps on the whole row with
 * that friend. Binding stores the element, and the click listener set once in init reads it, so a
 * tap always refers to the most recently bound friend.
 */
package app.listing

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.image.ImageLoader
import view.onClick
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.entity.Friend

class FriendViewHolder(val rootView: View, val viewClick: (Friend) -> Unit) : BaseEndlessListViewHolder2<ListElement, Void>(rootView) {
    private val label by lazy { rootView.findViewById<TextView>(R.id.label)!! }
    private val image by lazy { rootView.findViewById<ImageView>(R.id.image)!! }

    /**
     * Stays null until the first bind, so a tap before then does nothing.
     */
    private var boundFriend: ListElement.FriendElement? = null
    init {
        rootView.onClick {
            boundFriend?.let { viewClick(it.friend) }
        }
    }
    override fun bindCustomView(element: ListElement, v: Void?) {
        (element as? ListElement.FriendElement)?.let {
            boundFriend = it
            label.text = it.friend.displayName
            // The holder is reused across rows, so the image view is cleared before the new avatar
            // is requested.
            ImageLoader.clear(image)
            ImageLoader.loadApiImage(it.friend.avatar, image)

        }
    }
}
