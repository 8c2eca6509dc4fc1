/*
 * Supplies a media player presenter built over a music repository, plus fixed values for the media
 * notification id and app version.
 */
package app.di

import uk.co.valroro.disciple.core.repository.music.MusicRepository
import uk.co.valroro.disciple.core.repository.player.MediaPlayerServicePresenter

open class MediaPlayerModule {

    fun mediaPlayerPresenter (musicRepository: MusicRepository): MediaPlayerServicePresenter =
        MediaPlayerServicePresenter (musicRepository)

    fun mediaNotificationId () = 27345

    fun appVersion () = "3.69"

}
