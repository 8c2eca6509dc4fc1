/*
 * Loads the tracks of one album from the music service and publishes them through an endless-list
 * manager that callers observe with list(). reload() first marks the list as loading, then fetches
 * on the io scheduler and converts each returned item. The result or the error goes to that same
 * manager, and the returned Disposable lets the caller cancel the request.
 */
package uk.co.valroro.disciple.core.repository.music.model.entity

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import uk.co.valroro.disciple.core.repository.music.converter.MusicConverters
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.list.EndlessListManager
import uk.co.valroro.disciple.core.kernel.list.EndlessListManagerImpl
import uk.co.valroro.disciple.core.kernel.getOrThrow
import uk.co.valroro.disciple.core.kernel.map
import uk.co.valroro.disciple.core.service.music.MusicService

class MusicAlbumTracksManager(
  private val albumId: String,
  private val musicService: MusicService
) {

  private val manager: EndlessListManager<MusicAlbum> = EndlessListManagerImpl()

  fun list(): Observable<EndlessList<MusicAlbum>> = manager.list

  fun reload(): Disposable {
    manager.loading()
    return musicService.getMusicTracks(albumId)
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .map { resp ->
          resp.map {
            // Items the converter turns into null are dropped, so the published list can be
            // shorter than the response.
            it.tracks.mapNotNull(MusicConverters::convertArchiveItem).toList()
          }
        }
        .flatMap { Observable.fromCallable { it.getOrThrow() } }
        .subscribeBy(onError = { manager.error(null, it.message, it) }, onNext = { manager.set(it) })
  }
}
