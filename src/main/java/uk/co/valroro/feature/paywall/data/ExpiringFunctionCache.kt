/*
 * Calls made within the time window share one cached Single from the source, timed from the call
 * that built it, not from when the source answers; an error drops that entry, so the next call
 * asks the source again.
 */
package uk.co.valroro.feature.paywall.data

import io.reactivex.Single
import java.util.concurrent.TimeUnit

/**
 * Reuses the source's last successful result until the duration has passed since it was produced;
 * a failed result is not kept, so the next call asks the source again.
 */
class ExpiringFunction<T>(
    private val source: () -> Single<T>,
    duration: Long,
    timeUnit: TimeUnit,
    private val clock: () -> Long = System::nanoTime
) : () -> Single<T> {

    private val durationNanos = timeUnit.toNanos(duration)
    private var cached: Pair<Long, Single<T>>? = null

    @Synchronized
    override fun invoke(): Single<T> {
        val now = clock()
        // With a 60-second window, an entry built at 0 serves calls until just under 60 s; at
        // exactly 60 s the check fails and source() is called again.
        val entry = cached?.takeIf { now - it.first < durationNanos }
            ?: (now to source().cache()).also { cached = it }
        // Only the failed entry is dropped, so a newer one built after it expired stays;
        // clearIfCurrent takes the lock because the error arrives on whichever thread emitted it.
        return entry.second.doOnError { clearIfCurrent(entry) }
    }

    @Synchronized
    private fun clearIfCurrent(entry: Pair<Long, Single<T>>) {
        if (cached === entry) cached = null
    }
}
