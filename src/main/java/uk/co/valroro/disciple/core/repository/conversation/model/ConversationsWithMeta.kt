package uk.co.valroro.disciple.core.repository.conversation.model

/**
 * One page of conversations and the address of the next page (null on the last page).
 */
data class ConversationsWithMeta(
    val conversations: List<Conversation>,
    val nextPage: String?
)
