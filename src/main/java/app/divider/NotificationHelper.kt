/*
 * Posts and removes the music player's single media notification. Each show rebuilds the whole
 * notification, with buttons as service intents, and posts it at once. It then loads the cover in
 * the background and posts again with the cover added. A generation counter, bumped by every show
 * and hide, lets a late cover load see that it is stale and drop itself. A stale cover therefore
 * cannot bring back a hidden notification or overwrite a newer one.
 */
package app.divider

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.di.MediaPlayerModule
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import uk.co.valroro.cvgnation.R
import uk.co.valroro.domain.music.player.service.MediaPlayerService3

/**
 * The music player's notification: track and album, cover art, and buttons that send the
 * playback service the actions it handles in onStart.
 */
object NotificationHelper {

    private const val MEDIA_CHANNEL_ID = "media-playback"

    /**
     * Read from MediaPlayerModule once, when the object is initialised, so every show and hide
     * targets the same notification.
     */
    private val notificationId = MediaPlayerModule().mediaNotificationId()

    @Volatile
    private var generation = 0

    fun showMediaNotification(
        context: Context,
        title: String,
        album: String?,
        isPaused: Boolean,
        albumArtUri: String,
        canSkipBack: Boolean,
        canSkipForward: Boolean,
        showProgress: Boolean,
        prepared: Boolean
    ) {
        // Re-creating an existing channel id does not duplicate the channel, so this runs on every
        // show.
        createChannel(context)
        // The number of this call. For example, show gives 1 and hide then gives 2; when the first
        // cover arrives it sees 1 != 2 and is discarded.
        val request = ++generation
        // Ongoing only while playing, so a paused notification can be swiped away, which sends
        // close through the delete intent.
        val builder = NotificationCompat.Builder(context, MEDIA_CHANNEL_ID)
            .setSmallIcon(if (isPaused) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
            .setContentTitle(title)
            .setContentText(album)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOnlyAlertOnce(true)
            .setShowWhen(false)
            .setOngoing(!isPaused)
            .setDeleteIntent(serviceAction(context, "close"))

        // Buttons are added in display order: previous, play or pause, next, close. Play or pause
        // appears only once playback is prepared.
        if (canSkipBack) {
            builder.addAction(android.R.drawable.ic_media_previous,
                context.getString(R.string.media_notification_previous), serviceAction(context, "previous"))
        }
        if (prepared) {
            if (isPaused) {
                // When paused the button shows play, and when playing it shows pause; both send
                // the same playpause toggle.
                builder.addAction(android.R.drawable.ic_media_play,
                    context.getString(R.string.media_notification_play), serviceAction(context, "playpause"))
            } else {
                builder.addAction(android.R.drawable.ic_media_pause,
                    context.getString(R.string.media_notification_pause), serviceAction(context, "playpause"))
            }
        }
        if (canSkipForward) {
            builder.addAction(android.R.drawable.ic_media_next,
                context.getString(R.string.media_notification_next), serviceAction(context, "next"))
        }
        builder.addAction(android.R.drawable.ic_menu_close_clear_cancel,
            context.getString(R.string.media_notification_close), serviceAction(context, "close"))

        // Max 0 and progress 0 with indeterminate set give a spinning bar; without showProgress no
        // bar is shown.
        if (showProgress) {
            builder.setProgress(0, 0, true)
        }

        val manager = NotificationManagerCompat.from(context)
        // Posted before the cover loads, so the text and buttons appear without waiting for the
        // image.
        manager.notify(notificationId, builder.build())

        // An empty URI skips loading, and the notification keeps no large icon.
        if (albumArtUri.isNotEmpty()) {
            // Loading with the application context keeps the request independent of any activity's
            // lifecycle.
            Glide.with(context.applicationContext)
                .asBitmap()
                .load(albumArtUri)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // Drops the cover if another show or a hide happened since this request,
                        // such as the previous track's art finishing late.
                        if (request != generation) return
                        // Reuses this call's builder, so the reposted notification keeps the same
                        // text and buttons and adds the cover.
                        builder.setLargeIcon(resource)
                        manager.notify(notificationId, builder.build())
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        }
    }

    fun hideMediaNotification(context: Context) {
        // Bumped before cancelling, so a cover still loading is discarded instead of reposting the
        // notification.
        generation++
        NotificationManagerCompat.from(context).cancel(notificationId)
    }

    private fun serviceAction(context: Context, action: String): PendingIntent {
        val intent = Intent(context, MediaPlayerService3::class.java).setAction(action)
        // The action's hashCode serves as the request code. FLAG_UPDATE_CURRENT refreshes an
        // existing matching PendingIntent, and FLAG_IMMUTABLE stops senders from filling in the
        // intent.
        return PendingIntent.getService(context, action.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    private fun createChannel(context: Context) {
        // Low importance, so updates to the notification make no sound.
        val channel = NotificationChannel(MEDIA_CHANNEL_ID,
            context.getString(R.string.media_notification_channel_name), NotificationManager.IMPORTANCE_LOW)
        context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
    }
}
