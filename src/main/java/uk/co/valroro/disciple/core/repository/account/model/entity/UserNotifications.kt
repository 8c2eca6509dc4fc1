/*
 * Holds one user's notification counters, including a messaging badge count derived from two of
 * them.
 */
package uk.co.valroro.disciple.core.repository.account.model.entity

data class UserNotifications(
    val unreadMessagesCount: Int = 0,
    val friendRequestsCount: Int = 0,
    val unreadPostsCount: Int = 0,
    val unreadPostsCounts: Map<String, Int>? = null,
    val newActivitiesCount: Int = 0,
    val totalNotificationsCount: Int = 0,
    val calculatedAt: String
) {
    /**
     * Adds only friend requests and unread messages, so 2 requests and 3 messages give 5; posts,
     * activities and the total count are left out.
     */
    fun getMessagingBubbleCount(): Int {
        return friendRequestsCount + unreadMessagesCount
    }
}
