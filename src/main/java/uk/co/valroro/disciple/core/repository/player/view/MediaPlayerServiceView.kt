/*
 * Defines the playback contract a player implementation fulfils: loading an album track or URL,
 * starting, pausing, stopping and seeking, notifications, audio focus, and pushing new models or
 * errors outward.
 */
package uk.co.valroro.disciple.core.repository.player.view

import java.io.IOException

import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbumTrack
import uk.co.valroro.disciple.core.repository.player.MediaPlayerServiceModel

interface MediaPlayerServiceView {

    @Throws(IOException::class)
    fun playAlbum(albumTrack: MusicAlbumTrack)

    fun playUrl(fileUrl: String)

    fun preparePlayUrl(url: String)

    fun startPlaying()

    fun pausePlaying()

    fun stopPlaying()

    fun resetPlayer()

    fun repeatTrack()

    fun showNotification(show: Boolean)

    fun redirect(location: String): String?

    fun hideNotification()

    fun getCurrentPosition(): Int

    fun seekMediaPlayerTo(position: Int)

    fun isPlaying(): Boolean

    fun setVolume(volume: Float)

    fun publish(newModel: MediaPlayerServiceModel)

    fun postError(message: String)

    fun showError(exception: Exception)

    fun requestAudioFocus(): Boolean

    fun abandonAudioFocus()

}
