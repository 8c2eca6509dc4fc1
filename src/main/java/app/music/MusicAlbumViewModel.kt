/*
 * Exposes album lists and a refreshing flag to the UI through LiveData. loadAlbums stores the
 * type, subscribes to the repository's album stream for it on the io scheduler, and then asks the
 * repository to reload that type. Every emitted list is posted to the albums LiveData.
 * Subscriptions pile up in a composite until clearSubscriptions disposes them.
 */
package app.music

import androidx.lifecycle.ViewModel
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.repository.music.MusicRepository
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum
import uk.co.valroro.disciple.core.repository.music.model.value.AlbumType2
import io.reactivex.disposables.CompositeDisposable
import androidx.lifecycle.MutableLiveData

class MusicAlbumViewModel(
    private val repository: MusicRepository
) : ViewModel() {

    private val albums: MutableLiveData<EndlessList<MusicAlbum>> = MutableLiveData()
    private var disposables = CompositeDisposable()
    private var albumType: AlbumType2? = null
    private val refreshing: MutableLiveData<Boolean> = MutableLiveData()

    init {
        // Observers see a not-ready empty list before any load has produced data.
        albums.setValue(EndlessList.NotReady(emptyList()))
    }

    fun loadAlbums(type: AlbumType2?) {
        albumType = type
        // The !! throws on a null type. Each call adds another subscription, and earlier ones stay
        // active until cleared.
        disposables.add(repository.getAlbumes(type!!).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe ({ albums ->
                    Timber.d("EVENT_DISPATCH")
                    // postValue is required here because results are observed on an io thread,
                    // where setValue would throw.
                    getAlbums().postValue(albums)
                }, ::fatalError))
        // The reload is requested only after the subscription has been added.
        reloadCurrentType()
    }

    fun clearSubscriptions() {
        disposables.dispose()
        // A disposed composite disposes anything added to it afterwards, so a fresh one is needed
        // for later loads.
        disposables = CompositeDisposable()
    }

    fun getAlbums(): MutableLiveData<EndlessList<MusicAlbum>> = albums

    fun getRefreshing(): MutableLiveData<Boolean> = refreshing

    fun markRefreshing() {
        getRefreshing().postValue(true)
    }

    fun reloadCurrentType() {
        // Does nothing until loadAlbums has set a type.
        albumType?.let { repository.reload(it) }
    }

    private fun fatalError(e: Throwable) {
        // Errors are only logged, and the failed stream delivers no further albums.
        Timber.d(e)
    }
}
