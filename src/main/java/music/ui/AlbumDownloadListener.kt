/*
 * Callback for album download events that removes its own album's id from the adapter's
 * in-progress set when an event concerns that album.
 */
package music.ui

import app.music2.AlbumSubject.AlbumHolder
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum

class AlbumDownloadListener(private val album: MusicAlbum,
                            private val adapter: MusicAlbumAdapter) : (AlbumHolder) -> Unit {
    override fun invoke(albumHolder: AlbumHolder) {
        this.onDownloadStateChanged(albumHolder)
    }

    fun onDownloadStateChanged(albumHolder: AlbumHolder) {
        val album = albumHolder.album
        if (this.album.id == album?.id) {
            // The set holds Long ids, so the id is converted first; removing an id that is absent
            // changes nothing.
            adapter.getInProgressIds().remove(this.album.id.toLong())
        }
    }
}
