/*
 * play checks the two services in a fixed order and fires an ACTION_VIEW intent at the activity.
 * On ActivityNotFoundException it tries once more with the chosen service's marketUrl.
 */
package nav

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum
import uk.co.valroro.disciple.core.repository.music.model.value.MusicService2

/**
 * Plays an album that the backend links to a streaming service: opens its Spotify link, else its
 * Apple Music link; when no app takes the link, the service's store page is opened instead.
 */
class MusicServiceManager(private val activity: Activity) {

    fun play(album: MusicAlbum) {
        // Spotify is checked before Apple Music. An album with neither link returns without
        // opening anything.
        val service = listOf(MusicService2.SPOTIFY, MusicService2.APPLE_MUSIC).firstOrNull { album.getDeepLink(it) != null } ?: return
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(album.getDeepLink(service))))
        } catch (e: ActivityNotFoundException) {
            // A null or empty marketUrl ends the call quietly; an exception from this second
            // startActivity is not caught.
            service.marketUrl?.takeIf { it.isNotEmpty() }?.let {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
            }
        }
    }
}
