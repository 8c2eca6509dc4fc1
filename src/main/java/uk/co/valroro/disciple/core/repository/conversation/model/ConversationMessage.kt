package uk.co.valroro.disciple.core.repository.conversation.model

import org.joda.time.DateTime
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

/**
 * One direct message in a conversation, with the friend who wrote it.
 */
data class ConversationMessage(
    override val id: String,
    val conversationId: String,
    val content: String,
    val sentAt: DateTime,
    val author: Friend
) : WithEntityId
