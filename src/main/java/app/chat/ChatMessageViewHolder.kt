/*
 * Renders one chat message as a single line of text, with the sender's name in bold before the
 * message body.
 */
package app.chat

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import uk.co.valroro.adapter.BaseEndlessListViewHolder
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.chat.model.ChatMessage

class ChatMessageViewHolder(
    root: View,
    onClick: ((ChatMessage, Int) -> Unit)
) : BaseEndlessListViewHolder<ChatMessage>(root, onClick) {

    private val messageText: TextView = root.findViewById<TextView>(R.id.username_and_message)!!

    override fun bind(element: ChatMessage) {

        // The name gets a trailing space, and an empty name gives an empty prefix, so the bold
        // span then covers nothing.
        val username = if (element.user.isNotEmpty()) "${element.user} " else ""
        SpannableStringBuilder().apply {
            val start = this.length
            append(username)
            // The exclusive end keeps text appended afterwards, here the message, out of the bold
            // style.
            setSpan(StyleSpan(Typeface.BOLD), start, this.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            messageText.text = append(element.message)
        }
    }
}
