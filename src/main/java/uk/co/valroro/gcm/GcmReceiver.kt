/*
 * Handles an incoming push message by turning the intent extras into DeepLinkArguments. While the
 * account notifications repository reports being attached to a view, the message goes to that
 * repository; otherwise a system notification is posted through the notification factory. The
 * three lateinit fields must be set before they are read, or the read throws.
 */
package uk.co.valroro.gcm

import android.content.Context
import android.content.Intent
import android.os.Bundle
import notifications.BaseReceiver
import pushnotify.PushNotificationManager as NotificationFactory
import uk.co.valroro.disciple.core.deeplink.DeepLinkArguments
import uk.co.valroro.disciple.core.deeplink.DeepLinkArgumentsFactory
import uk.co.valroro.disciple.core.repository.account.AccountNotificationsRepository

class GcmReceiver : BaseReceiver() {
    lateinit var accountNotificationsRepository: AccountNotificationsRepository
    lateinit var notificationFactory: NotificationFactory
    lateinit var deepLinkArgumentsFactory: DeepLinkArgumentsFactory

    private fun showNotification(extras: Bundle?, pushNotification: DeepLinkArguments) {
        val collapseKey = extras?.getString("collapse_key")
        // A collapse_key extra puts the notification into a group keyed by that value; without
        // one, a standalone notification is shown.
        if (collapseKey != null) {
            notificationFactory.showGroupNotification(pushNotification, collapseKey)
        } else {
            notificationFactory.showNotification(pushNotification)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)

        if ((context == null) || (intent == null)) {
            return
        }

        val extras = intent.extras
        val pushNotification = when {
            // Null or empty extras, or a null result from the factory, end handling with nothing
            // shown.
            extras == null || extras.isEmpty -> null
            else -> deepLinkArgumentsFactory.fromPushNotification(extras)
        } ?: return

        if(accountNotificationsRepository.isAttachedToView()) {
            accountNotificationsRepository.onGcmMessage(pushNotification)
        } else {
            val message = pushNotification.message
            // A null or empty message text means no system notification is posted.
            if (message?.isNotEmpty() == true) {
                showNotification(extras, pushNotification)
            }
        }
    }
}
