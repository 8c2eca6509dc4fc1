/*
 * Implements the player contract with no effect: each command returns at once and each query
 * answers a fixed neutral value, so callers can hold it where no real player exists.
 */
package uk.co.valroro.disciple.core.repository.player.view

import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbumTrack
import uk.co.valroro.disciple.core.repository.player.MediaPlayerServiceModel

class NullMediaPlayerServiceView : MediaPlayerServiceView {
    override fun preparePlayUrl(s: String) {}

    /**
     * Reports position zero even after a seek, since seekMediaPlayerTo here stores nothing.
     */
    override fun getCurrentPosition(): Int {
        return 0
    }

    override fun playAlbum(albumTrack: MusicAlbumTrack) {}

    override fun playUrl(fileUrl: String) {}

    override fun startPlaying() {}

    override fun showNotification(show: Boolean) {}

    override fun hideNotification() {}

    override fun seekMediaPlayerTo(position: Int) {
    }

    override fun pausePlaying() {
    }

    override fun stopPlaying() {
    }

    override fun resetPlayer() {
    }

    override fun repeatTrack() {
    }

    /**
     * Always null, so callers must cope with an unresolved location.
     */
    override fun redirect(uri: String): String? {
        return null
    }

    override fun isPlaying(): Boolean {
        return false
    }

    override fun setVolume(volume: Float) {
    }

    override fun publish(model: MediaPlayerServiceModel) {
    }

    override fun postError(message: String) {
    }

    override fun showError(e: Exception) {
    }

    /**
     * Focus is never granted here, and isPlaying likewise stays false.
     */
    override fun requestAudioFocus(): Boolean {
        return false
    }

    override fun abandonAudioFocus() {
    }
}
