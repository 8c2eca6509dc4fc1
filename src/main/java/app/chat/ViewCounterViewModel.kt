/*
 * Holds the current stream id and hands live stream subscription, the finish notice and viewer
 * counting to the repository and to a lazily created counter monitor. startViewCounter needs an id
 * set first and otherwise only logs.
 */
package app.chat

import androidx.lifecycle.ViewModel
import timber.log.Timber
import uk.co.valroro.domain.livechat.data.LiveStreamRepository
import app.livestream.ViewCounterMonitor

class ViewCounterViewModel(private val liveStreamRepository: LiveStreamRepository) : ViewModel() {

    private var streamId: Long? = null
    fun getStreamId() = streamId
    fun setStreamId(id: Long?) { streamId = id }
    /**
     * Created on first use and then shared by start, stop and count updates, so calling stop
     * before any start creates it.
     */
    val viewCounterMonitor by lazy { ViewCounterMonitor(liveStreamRepository) }

    fun subscribe() {
        liveStreamRepository.subscribeToLiveStream()
    }

    fun unsubscribe() {
        liveStreamRepository.unsubscribeFromLiveStream()
    }

    fun notifyStreamFinish() {
        liveStreamRepository.notifyStreamFinish()
    }

    fun startViewCounter() {
        if (streamId != null) {
            Timber.i(streamId?.toString() ?: " start view counter monitor")
            viewCounterMonitor.start(streamId ?: 0L)
        } else {
            Timber.i(" unable to start view counter monitor, stream id == null")
        }
    }

    fun stopViewCounter() {
        viewCounterMonitor.stop()
        Timber.i("viewer counter monitor stopped")
    }

    fun setViewerCount(viewerCount: Long) {
        viewCounterMonitor.setViewerCount(viewerCount)
    }
}
