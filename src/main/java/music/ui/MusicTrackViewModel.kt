/*
 * Exposes one album and its track list as LiveData. loadAlbum gets a tracks manager from the
 * repository, triggers a reload and streams its list into tracksLiveData. It publishes the passed
 * album at once and fetches the album only when none was passed. Everything is disposed in
 * onCleared.
 */
package music.ui

import androidx.lifecycle.ViewModel
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.repository.music.MusicRepository
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbumTracksManager
import io.reactivex.rxkotlin.addTo
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import androidx.lifecycle.MutableLiveData

class MusicTrackViewModel(private val musicRepository: MusicRepository) : ViewModel() {
    private val disposables = CompositeDisposable()
    private var albumLiveData = MutableLiveData<MusicAlbum>()
    private val tracksLiveData = MutableLiveData<EndlessList<MusicAlbum>>()
    private var tracksManager: MusicAlbumTracksManager? = null

    private var albumId: Long? = null

    override fun onCleared() {
        disposables.dispose()
        tracksSubscription?.dispose()
    }

    private var tracksSubscription: Disposable? = null

    fun getAlbumLiveData() = albumLiveData
    fun getTracksLiveData() = tracksLiveData

    fun loadAlbum(albumId: Long, album: MusicAlbum?) {
        this.albumId = albumId

        tracksManager = musicRepository.getTracks(albumId.toString())
        tracksManager!!.reload().addTo(disposables)

        // On a repeat call only the list subscription is replaced; earlier reload and album
        // requests stay in disposables until onCleared.
        tracksSubscription?.dispose()
        tracksSubscription = tracksManager?.list()?.subscribe({ getTracksLiveData().postValue(it) }, ErrorLogger()::invoke)

        // setValue must run on the main thread, whereas the Rx callbacks use postValue, which can
        // be called from any thread.
        albumLiveData.setValue(album)

        // The album is only fetched when the caller did not pass it in
        if (album == null) {
            musicRepository.getAlbum(albumId)
                    .subscribe({ getAlbumLiveData().postValue(it) }, SentryErrorReporter()::invoke)
                    .addTo(disposables)
        }
    }
}
