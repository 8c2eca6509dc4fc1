/*
 * Lets one paged list mix friend requests and conversations. Each subclass reads its id from the
 * object it wraps on every access, and diffing uses those ids directly.
 */
package uk.co.valroro.disciple.core.repository.conversation.model

import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

/**
 * A row of the messages list: a pending friend request or a conversation.
 */
sealed class ConversationListItem : WithEntityId {

    data class ConversationItem(val conversation: Conversation) : ConversationListItem() {
        override val id: String get() = conversation.id
    }

    data class RequestItem(val friendRequest: Friend) : ConversationListItem() {
        override val id: String get() = friendRequest.id
    }
}
