/*
 * Declares relays for live notification counts, new conversation messages and push-message deep
 * links. It also declares registering and unregistering for a user's update channel, and zeroing
 * one wall's unread post count locally.
 */
package uk.co.valroro.disciple.core.repository.account

import com.jakewharton.rxrelay2.PublishRelay
import uk.co.valroro.disciple.core.deeplink.DeepLinkArguments
import uk.co.valroro.disciple.core.repository.account.model.entity.UserNotifications
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationMessage

interface AccountNotificationsRepository {
    fun newMessage(): PublishRelay<ConversationMessage>
    fun userNotifications(): PublishRelay<UserNotifications>
    fun pnMessage(): PublishRelay<DeepLinkArguments>
    fun isAttachedToView(): Boolean
    var userNotificationCount: UserNotifications?
    fun registerForUserUpdates()
    fun unregisterFromUpdates()
    fun onGcmMessage(args: DeepLinkArguments)
    fun resetUnreadPostCountsForWall(wallId: String?)
}
