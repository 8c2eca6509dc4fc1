/*
 * Keeps one paged album list per album type and fills it from the music service. It also holds
 * whether the player is playing. Callers watch a type's list through getAlbumes and start a fetch
 * with reload, which marks that list as loading, converts the fetched items and then stores either
 * the albums or the error in the same manager. Single albums and track managers are fetched on
 * demand and never touch the cached lists.
 */
package uk.co.valroro.disciple.core.repository.music

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import uk.co.valroro.disciple.core.kernel.flattenEither
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.list.EndlessListManager
import uk.co.valroro.disciple.core.kernel.list.EndlessListManagerImpl
import uk.co.valroro.disciple.core.kernel.map
import uk.co.valroro.disciple.core.repository.music.converter.MusicConverters
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbumList
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbumTracksManager
import uk.co.valroro.disciple.core.repository.music.model.value.AlbumType2
import uk.co.valroro.disciple.core.service.music.MusicService

class MusicRepositoryImpl( val musicService: MusicService) : MusicRepository {

    /**
     * Managers are created on first use and kept for the repository's lifetime, so a later reload
     * updates the list that earlier getAlbumes subscribers already observe.
     */
    private val albumPerType = mutableMapOf<AlbumType2, EndlessListManager<MusicAlbum>>()
    /**
     * Starts at false, so a new watcher gets a value at once; afterwards each subscriber receives
     * the latest value passed to setPlayingState.
     */
    private val isPlaying: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    private fun getManager(type: AlbumType2): EndlessListManager<MusicAlbum> {
        if (!albumPerType.containsKey(type)) {
            albumPerType.put(type, EndlessListManagerImpl())
        }
        return albumPerType[type]!!
    }

    override fun getAlbumes(albumType: AlbumType2): Observable<EndlessList<MusicAlbum>> = getManager(albumType).list


    override fun reload(albumType: AlbumType2): Disposable {
        val manager = getManager(albumType)
        // Archive items for which the converter returns null are dropped by mapNotNull, so one bad
        // item does not fail the load; the returned Disposable lets the caller cancel the fetch.
        return musicService.getAlbumes(albumType.serverName)
                .observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
                .doOnSubscribe { manager.loading() }
                .map { it.map { MusicAlbumList(it.archiveItems.mapNotNull { MusicConverters.convertArchiveItem(it) }) } }
                .subscribe(
                        {
                            it.either(
                                    { manager.error(it.errorCode, it.errorMessage, it.exception) },
                                    { manager.set(it.musicAlbums) }
                            )
                        },
                        { it.printStackTrace() }
                )

    }

    override fun setPlayingState(isPlay: Boolean) {
        isPlaying.onNext(isPlay)
    }

    override val playerStateWatcher: BehaviorSubject<Boolean> get() {
        return isPlaying
    }

    override fun getAlbum(id: Long): Observable<MusicAlbum?> {
        return musicService.getMusicAlbum(id)
                .subscribeOn(Schedulers.io())
                .flattenEither()
                .map { MusicConverters.convertArchiveItem(it.album) }
    }

    /**
     * A new manager is built on each call, so callers do not share track state.
     */
    override fun getTracks(albumId: String): MusicAlbumTracksManager {
        return MusicAlbumTracksManager(albumId, musicService)
    }

}
