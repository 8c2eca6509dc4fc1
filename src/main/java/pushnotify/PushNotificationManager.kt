/*
 * Posts notifications that open StartupActivity.EntryPoint carrying deep link arguments. Each show
 * method first registers the channel, then gets a PendingIntent from createPendingIntent, which
 * stores the arguments through DeepLinkHandler and returns a time-based request code that also
 * serves as the notification id. showGroupNotification posts the child notification plus a group
 * summary whose id comes from the group name, while showNotification posts one expandable
 * notification.
 */
package pushnotify

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import uk.co.valroro.activity.StartupActivity
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.deeplink.DeepLinkArguments

class PushNotificationManager(
        private val context: Application,
        private val pushNotificationDeepLink: DeepLinkHandler
) {

    /**
     * Created on first use without synchronization, so it should first be touched from one thread.
     */
    private val notificationManager by lazy(LazyThreadSafetyMode.NONE) {
        NotificationManagerCompat.from(context)
    }

    fun showGroupNotification(deepLinkArguments: DeepLinkArguments, group: String) {

        createChannel()

        val (requestCode, pendingIntent) = createPendingIntent(context, deepLinkArguments)

        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setNumber(requestCode)
                .setSmallIcon(R.drawable.ref_push_notification_icon)
                .setContentTitle(context.getString(R.string.artist_name))
                .setContentText(deepLinkArguments.message)
                .setGroup(group)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build()

        // Summary notification for the group. Its id is the sum of the group's character codes, so
        // calls with the same group replace the same summary: group "ab" gives 97 + 98 = 195. The
        // group must be non-empty because reduce throws on an empty list.
        val notificationFake = NotificationCompat.Builder(context, CHANNEL_ID)
                .setNumber(group.toCharArray().map { it.code }.reduce { acc, i -> acc + i }) // id derived from the group's characters
                .setContentTitle(context.getString(R.string.artist_name))
                .setContentText(deepLinkArguments.message)
                .setContentText(deepLinkArguments.message)
                .setSmallIcon(R.drawable.ref_push_notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.ic_launcher))
                .setGroup(group)
                .setGroupSummary(true)
                .setAutoCancel(true)
                .build()

        // The child uses the time-based request code as its id, so each call adds a new
        // notification rather than replacing an earlier one.
        notificationManager.notify(requestCode, notification)
        notificationManager.notify(group.toCharArray().map { it.code }.reduce { acc, i -> acc + i }, notificationFake)
    }

    fun showNotification(deepLinkArguments: DeepLinkArguments) {

        createChannel()

        val (requestCode, pendingIntent) = createPendingIntent(context, deepLinkArguments)

        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ref_push_notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.ic_launcher))
                .setContentTitle(context.getString(R.string.artist_name))
                .setAutoCancel(true)
                .setStyle(NotificationCompat.BigTextStyle().bigText(deepLinkArguments.message))
                .setContentText(deepLinkArguments.message)
                .setContentIntent(pendingIntent)
        notificationManager.notify(requestCode, builder.build())
    }

    /**
     * Registers CHANNEL_ID with default importance, the notification sound, a red light and a
     * vibration pattern; once the channel exists, later calls do not change its sound or
     * vibration.
     */
    fun createChannel() {

        val name = context.getString(R.string.channel_name)

        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val mChannel = NotificationChannel(CHANNEL_ID, name, importance)

        mChannel.setSound(
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build()
        )
        mChannel.setLightColor(Color.RED)
        mChannel.enableVibration(true)
        mChannel.setVibrationPattern(longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400))
        notificationManager.createNotificationChannel(mChannel)
    }

    fun createPendingIntent(context: Context, arguments: DeepLinkArguments): Pair<Int, PendingIntent> {
        // Current time in milliseconds reduced modulo Int.MAX_VALUE so it fits an Int, in 0 until
        // Int.MAX_VALUE; two calls in the same millisecond get the same code.
        val pending = (System.currentTimeMillis() % Int.MAX_VALUE).toInt()
        val broadcastIntent = Intent(context, StartupActivity.EntryPoint::class.java)
        pushNotificationDeepLink.putArguments(broadcastIntent, arguments)
        // A distinct action keeps each Intent unequal under Intent.filterEquals, which ignores
        // extras, so FLAG_CANCEL_CURRENT does not cancel an earlier notification's PendingIntent.
        broadcastIntent.action = pending.toString()
        return pending to PendingIntent.getActivity(context, pending, broadcastIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

    }

    companion object {

        const val CHANNEL_ID = "channel-02"
    }
}
