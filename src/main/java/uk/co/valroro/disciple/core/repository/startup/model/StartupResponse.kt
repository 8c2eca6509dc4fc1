/*
 * Carries startup counters and flags, each defaulting to empty, null, false or zero, and builds
 * notification counts from them when read.
 */
package uk.co.valroro.disciple.core.repository.startup.model

import uk.co.valroro.disciple.core.deeplink.UnreadPostCounts
import uk.co.valroro.disciple.core.deeplink.stats.NotificationCountData

class StartupResponse(
    val unreadPostCounts: Map<String, Int> = mapOf(),
    val ownedProducts: List<StartupOwnedProduct> = listOf(),
    val updatesChannel: String? = null,
    val canStream: Boolean = false,
    val isArtist: Boolean = false,
    val friendRequestsCount: Int = 0,
    val newActivitiesTotalCount: Int = 0,
    val unreadMessagesCount: Int = 0
) {

    /**
     * A new object is built on every read, so changes to it are not kept; the post counts are
     * copied into a mutable map first.
     */
    val notificationCountData: NotificationCountData
        get() = NotificationCountData().apply {
            setmPendingFriendRequests(friendRequestsCount)
            setUnreadMessages(unreadMessagesCount)
            setUnreadPostsData(UnreadPostCounts(unreadPostCounts.toMutableMap()))
        }
}
