/*
 * Binds one notification to a list row. Seen and unseen items toggle an unread dot and switch
 * between two text views that hold the same text. It loads the item's image, shows a relative time
 * and sets a click listener. That listener passes the item and a counter of clicks since the
 * latest bind to the callback.
 */
package uk

import android.view.View
import android.widget.ImageView
import app.image.ImageLoader
import app.nav.relativeTimeString
import uk.co.valroro.cvgnation.R
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.disciple.core.repository.activities.NotificationActivity
import uk.co.valroro.theme.widget.image.DImageView
import uk.co.valroro.theme.widget.text.DTextView
import uk.co.valroro.ui.VerifiedImageHolder

class NotificationViewHolder(
    val root: View,
    private val onClick: (NotificationActivity, Int) -> Unit
): BaseEndlessListViewHolder2<NotificationActivity, Void>(root) {

    override fun bindCustomView(element: NotificationActivity, extraData: Void?) {
        bind(element as NotificationActivity, extraData)
    }

    fun bind (
        element: NotificationActivity,
        extraData: Void?) {
        // The base class binds first, and the row-specific views are set afterwards.
        super.bindCustomView(element, extraData)
        // Clicks counted since this bind; each click passes the current count to onClick.
        var clicked = 0

        // An unseen item shows the dot and text_unread and hides text; a seen item does the
        // reverse, so exactly one text view is visible.
        root.findViewById<DImageView>(R.id.dot)!!.visibility = if (!element.seen) View.VISIBLE else View.GONE
        root.findViewById<DTextView>(R.id.text)!!.visibility = if (element.seen) View.VISIBLE else View.GONE
        root.findViewById<DTextView>(R.id.text_unread)!!.visibility = if (element.seen) View.GONE else View.VISIBLE

        // The cast throws if the holder or its inner card view is missing, because a null result
        // cannot be cast to ImageView.
        ImageLoader.loadImage(
            element.imageUrl,
            root.findViewById<VerifiedImageHolder>(R.id.imageCollectionHolder)
                ?.findViewById<View>(R.id.cardImageView) as ImageView,
            0
        )
        // Each bind installs a new listener with a fresh counter, so a recycled row starts again
        // at zero: the first click passes 0, the second 1.
        root.setOnClickListener { onClick(element, clicked++) }

        root.findViewById<DTextView>(R.id.text)!!.text = element.text
        root.findViewById<DTextView>(R.id.text_unread)!!.text = element.text
        // With no happenedAt, the let yields null and the time view is cleared, not left with a
        // recycled row's time.
        root.findViewById<DTextView>(R.id.notificationTimeTextView)!!.text = element.happenedAt?.let {
            it.relativeTimeString(itemView.context)
        }
    }
}
