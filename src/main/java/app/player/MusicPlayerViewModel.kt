/*
 * Keeps the current album and track for the player screen and talks to the service through a weak
 * reference. bindService stores that reference, queues the track if the service has a different
 * one, and relays the service's TrackInfo subject into LiveData on the main thread. A progress
 * timer refreshes the service notification every 500 ms until stopProgressTimer cancels it.
 * stopProgressTimer may also stop the service. onCleared releases the reference and the
 * subscription.
 */
package app.player

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.Subject
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import music2.TrackInfo
import uk.co.valroro.disciple.core.kernel.logger.captureException
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbumTrack
import uk.co.valroro.domain.music.player.service.MediaPlayerService3
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

class MusicPlayerViewModel : ViewModel() {

    /**
     * Held weakly, so service becomes null once the service is collected and every service?. call
     * becomes a no-op.
     */
    var serviceRef: WeakReference<MediaPlayerService3>? = null
    private var progressTimer: Timer? = null
    private var progressTimerTask: TimerTask? = null
    var track: MusicAlbumTrack? = null
    var album: MusicAlbum? = null
    var isPreparing: Boolean = false
    var stopServiceOnUnbind: Boolean = false
    /**
     * Starts out already disposed, so bindService can dispose it unconditionally on the first
     * bind.
     */
    private var disposable: Disposable = Disposables.disposed()

    private val stateLiveData = MutableLiveData<TrackInfo>()

    val service get() = serviceRef?.get()
    val state: MutableLiveData<TrackInfo> get() = stateLiveData

    override fun onCleared() {
        serviceRef?.clear()
        disposable.dispose()
    }

    fun startProgressTimer() {
        progressTimerTask = object : TimerTask() {
            override fun run() {
                service?.refreshNotification()
            }
        }
        progressTimer = Timer()
        // Runs the first refresh at once with zero delay, then every 500 ms on the Timer's own
        // background thread.
        progressTimer!!.schedule(progressTimerTask, 0, 500)
    }

    fun bindService(service: MediaPlayerService3, state: Subject<TrackInfo>) {
        serviceRef = WeakReference(service)
        // Must follow the serviceRef assignment because syncTrack reads service.
        syncTrack()
        service.updateNotificationState()

        // Dropping the previous subscription keeps a rebind from feeding stateLiveData from two
        // subjects.
        disposable.dispose()
        disposable = state
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(BindServiceErrorHandler.instance) {
                // Setting value directly is allowed here because observeOn moved delivery to the
                // main thread.
                stateLiveData.value = it
            }
    }

    fun stopProgressTimer() {
        progressTimerTask?.cancel()
        progressTimer?.cancel()

        // Only stops the service when the last setTrack passed true.
        if (stopServiceOnUnbind) service?.stop2()
    }

    fun setTrack(album: MusicAlbum?, track: MusicAlbumTrack?, stopServiceOnUnbind: Boolean?, isPreparing: Boolean?) {
        this.album = album
        this.track = track
        // A null flag falls back to false.
        this.stopServiceOnUnbind = stopServiceOnUnbind ?: false
        this.isPreparing = isPreparing ?: false
    }

    fun syncTrack() {
        val serviceTrack = service?.getCurrentTrack()
        // Compares ids only. When both ids are null they count as equal, so nothing is queued.
        val tracksAreEqual = track?.id == serviceTrack?.id

        // Queue this track when the service has none or a different one
        when {
            // Example: the view model holds track id "a" and the service holds "b", so "a" is
            // queued. With no track set, nothing is queued in either case.
            serviceTrack == null -> track?.let { track -> service?.queueTrack(track) }
            !tracksAreEqual -> track?.let { track -> service?.queueTrack(track) }
        }
    }

    fun pausePlayback() {
        service?.updateNotificationState()
    }

    /**
     * One shared instance reports subscription errors tagged with the bindService location, so
     * stream failures never reach stateLiveData.
     */
    private class BindServiceErrorHandler private constructor (): Function1<Throwable, Unit> {
        override fun invoke(throwable: Throwable) {
            MusicPlayerViewModel::class.captureException(throwable, "MusicPlayerViewModel#bindService")
        }
        companion object {
            val instance = BindServiceErrorHandler()
        }
    }

    companion object
}
