/*
 * Works out a conversation's participants and unread state from its memberships, picking out the
 * signed-in user by a SELF relationship. The unread check combines the server's last-read marker
 * with a flag kept only in this object.
 */
package uk.co.valroro.disciple.core.repository.conversation.model

import uk.co.valroro.disciple.core.kernel.model.value.Relationship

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

    /** The members other than the signed-in user, whose own relationship is SELF. */
    val others: List<ConversationMembership> get() = memberships.filter { it.user.relationship != Relationship.SELF }

    /** The other member of a two-member conversation; read only when [others] is not empty. */
    val other: ConversationMembership get() = others.first()

    /** The signed-in user's own membership, whose relationship is SELF. */
    val self: ConversationMembership? get() = memberships.firstOrNull { it.user.relationship == Relationship.SELF }

    /** The other members' names, as the conversation's title. */
    val othersText: String get() = others.joinToString(", ") { it.user.displayName }

    /**
     * This is a body property of the data class, so equals, hashCode and copy ignore it, and a
     * copy starts unmarked.
     */
    private var markedRead = false

    /** Counts the latest message as read here, before the list is loaded again. */
    fun markAsRead() {
        markedRead = true
    }

    /** Whether the latest message came from someone else after the signed-in user's last read one. */
    fun hasNewMessages(): Boolean {
        val last = lastMessage ?: return false
        // A local read mark, or a latest message written by the user, ends the check before any
        // membership is looked at.
        if (markedRead || last.author.relationship == Relationship.SELF) return false
        val own = memberships.firstOrNull { it.user.relationship == Relationship.SELF } ?: return false
        // For example, a last-read "m1" against a latest "m2" gives true, and a null last-read id
        // also gives true.
        return own.lastReadMessageId != last.id
    }
}
