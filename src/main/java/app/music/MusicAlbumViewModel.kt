package app.music

import androidx.lifecycle.ViewModel
import androidx.lifecycle.u_2
import ff.a_2
import je.b_2
import timber.log.Timber
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.repository.music.MusicRepository
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum
import uk.co.valroro.disciple.core.repository.music.model.value.AlbumType2

class MusicAlbumViewModel(
    private val repository: MusicRepository
) : ViewModel() {

    private val albums: u_2<EndlessList<MusicAlbum>> = u_2()
    private var disposables = b_2()
    private var albumType: AlbumType2? = null
    private val refreshing: u_2<Boolean> = u_2()

    init {
        albums.o(EndlessList.NotReady(emptyList()))
    }

    fun loadAlbums(type: AlbumType2?) {
        albumType = type
        // Throws if type is null; each call adds a new subscription without clearing the earlier
        // ones.
        disposables.d(repository.getAlbumes(type!!).t0(a_2.c()).f0(a_2.c())
                .p0 ({ albums ->
                    Timber.a("EVENT_DISPATCH")
                    getAlbums().m(albums)
                }, ::fatalError))
        // The reload runs after subscribing so its results reach the stream already being
        // observed.
        reloadCurrentType()
    }

    /**
     * A disposed container cannot take new subscriptions, so a fresh one replaces it.
     */
    fun clearSubscriptions() {
        disposables.dispose()
        disposables = b_2()
    }

    fun getAlbums(): u_2<EndlessList<MusicAlbum>> = albums

    fun getRefreshing(): u_2<Boolean> = refreshing

    fun markRefreshing() {
        getRefreshing().m(true)
    }

    private fun reloadCurrentType() {
        albumType?.let { repository.reload(it) }
    }

    /**
     * Errors are only logged; the album list keeps its last value.
     */
    private fun fatalError(e: Throwable) {
        Timber.d(e)
    }
}
