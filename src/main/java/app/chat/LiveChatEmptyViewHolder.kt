/*
 * Fills the chat list's empty row: in bubble style it hides the image and message, and otherwise
 * it shows them with a room-available-soon or be-the-first-to-comment text.
 */
package app.chat

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import uk.co.valroro.adapter.BaseEndlessListViewHolder
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

class LiveChatEmptyViewHolder<T : WithEntityId>(
    root: View,
    listener: ((T, Int) -> Unit)
) : BaseEndlessListViewHolder<T>(root, listener) {

    private val image: ImageView = root.findViewById<ImageView>(R.id.list_empty_image)!!
    private val message: TextView = root.findViewById<TextView>(R.id.list_empty_message)!!

    /**
     * LiveChatAdapter calls this on every bind of this holder, before the base bind runs.
     */
    fun updateEmptyState(roomAvailableSoon: Boolean, bubbleStyle: Boolean) {
        image.visibility = if (bubbleStyle) View.GONE else View.VISIBLE
        message.visibility = if (bubbleStyle) View.GONE else View.VISIBLE
        // The text is chosen even in bubble style, where the message view is gone.
        message.text = if (roomAvailableSoon) {
            itemView.context.getString(R.string.chat_room_available_soon)
        } else {
            itemView.context.getString(R.string.be_the_first_to_add_a_comment)
        }
    }
}
