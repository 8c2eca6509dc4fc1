/*
 * Defines access to music albums: album lists per type as observable endless lists, single albums
 * by id, track managers per album id, and a shared playing flag.
 */
package uk.co.valroro.disciple.core.repository.music

import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbumTracksManager
import uk.co.valroro.disciple.core.repository.music.model.value.AlbumType2
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.disposables.Disposable
import io.reactivex.Observable

interface MusicRepository {

    /**
     * Being a BehaviorSubject, it replays the latest playing state to each new subscriber.
     */
    val playerStateWatcher: BehaviorSubject<Boolean>

    fun reload(type: AlbumType2): Disposable

    fun getAlbumes(type: AlbumType2): Observable<EndlessList<MusicAlbum>>

    fun getAlbum(id: Long): Observable<MusicAlbum?>

    fun getTracks(id: String): MusicAlbumTracksManager

    fun setPlayingState(playing: Boolean)
}
