package uk.co.valroro.disciple.core.repository.conversation.model

/**
 * A direct-message conversation: its members and the latest message, if any.
 */
data class Conversation(
    val id: String,
    val lastMessage: ConversationMessage?,
    val memberships: List<ConversationMembership>
) {
    /** More than two members makes a group conversation. */
    val isParty: Boolean get() = memberships.size > 2
}
