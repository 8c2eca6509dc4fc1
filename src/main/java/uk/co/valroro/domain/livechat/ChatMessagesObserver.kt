/*
 * Pushes each non-null EndlessList of chat messages into the LiveChatAdapter, and ignores null
 * emissions so the adapter keeps its last list.
 */
package uk.co.valroro.domain.livechat

import app.chat.LiveChatAdapter

import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.repository.chat.model.ChatMessage

class ChatMessagesObserver(
    private val adapter: LiveChatAdapter
) : (EndlessList<ChatMessage>?) -> Unit {
    override fun invoke(list: EndlessList<ChatMessage>?) {
        if (list != null) {
            adapter.setList(list)
        }
    }
}
