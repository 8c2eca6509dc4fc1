package uk.co.valroro.disciple.core.repository.account

import gf.ActionRelay
import uk.co.valroro.disciple.core.deeplink.DeepLinkArguments
import uk.co.valroro.disciple.core.repository.account.model.entity.UserNotifications
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationMessage

/**
 * Exposes relays for live notification counts, new conversation messages and push-message deep
 * links.
 */
interface AccountNotificationsRepository {
    fun newMessage(): ActionRelay<ConversationMessage>
    fun userNotifications(): ActionRelay<UserNotifications>
    fun pnMessage(): ActionRelay<DeepLinkArguments>
    /**
     * True while anything observes the push-message relay.
     */
    fun isAttachedToView(): Boolean
    var userNotificationCount: UserNotifications?
    fun registerForUserUpdates()
    fun unregisterFromUpdates()
    fun onGcmMessage(args: DeepLinkArguments)
    fun resetUnreadPostCountsForWall(wallId: String?)
}
