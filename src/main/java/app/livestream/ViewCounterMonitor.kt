/*
 * Reports a live stream's viewer count to the repository at most once per five quiet seconds, and
 * keeps repeating the report while started. setViewerCount feeds a BehaviorSubject, start
 * subscribes the debounced send chain to it, and stop disposes that chain.
 */
package app.livestream

import io.reactivex.Single

import io.reactivex.subjects.BehaviorSubject

import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import timber.log.Timber

import uk.co.valroro.domain.livechat.data.LiveStreamRepository

class ViewCounterMonitor(private val repository: LiveStreamRepository) {
    /**
     * Keeps the last count, so emitLatest can resend it after each report.
     */
    private val ticks = BehaviorSubject.create<Long>()

    private var subscription: Disposable? = null
    private var streamId: Long? = null
    private var started = false

    private fun sendViewerCount(id: Long?, count: Long): Single<Boolean> {
        return if (id != null) {
            Timber.Forest.d("TEST_COUNTER")
            repository.updateViewerCount(id, count)
        } else {
            Single.just(true)
        }
    }

    private fun emitCount(count: Long) {
        ticks.onNext(count)
    }

    // Re-emits the last count so the next update is scheduled
    private fun emitLatest() {
        if (started) {
            emitCount(ticks.value ?: 0)
        }
    }

    fun start(streamId: Long) {
        this.streamId = streamId
        this.started = true
        // The lambda uses the start argument, not the field. Example: counts of 10 at 0s and 12 at
        // 3s send only 12, at 8s. That result, or an error, re-emits 12 and schedules the next
        // send.
        subscription = ticks
            .debounce(5, TimeUnit.SECONDS)
            .switchMapSingle { sendViewerCount(streamId, it).onErrorReturnItem(false) }
            .subscribe({ emitLatest() }, { emitLatest() })
    }

    /** The latest viewer count, sent once the counts have settled. */
    fun setViewerCount(count: Long) = emitCount(count)

    fun stop() {
        subscription?.dispose()
        subscription = null
        started = false
        streamId = null
    }
}
