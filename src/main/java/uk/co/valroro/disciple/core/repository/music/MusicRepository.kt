package uk.co.valroro.disciple.core.repository.music

import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbumTracksManager
import uk.co.valroro.disciple.core.repository.music.model.value.AlbumType2
import io.reactivex.subjects.BehaviorSubject as a_2
import io.reactivex.disposables.Disposable as c_2
import io.reactivex.Observable as o_2

interface MusicRepository {

    val playerStateWatcher: a_2<Boolean>

    /**
     * Reloading works per album type, so other types keep their loaded data.
     */
    fun reload(type: AlbumType2): c_2

    fun getAlbumes(type: AlbumType2): o_2<EndlessList<MusicAlbum>>

    /**
     * A null result means no album with that id is known.
     */
    fun getAlbum(id: Long): o_2<MusicAlbum?>

    /**
     * Takes a String id, unlike getAlbum, which takes a Long.
     */
    fun getTracks(id: String): MusicAlbumTracksManager

    fun setPlayingState(playing: Boolean)
}
