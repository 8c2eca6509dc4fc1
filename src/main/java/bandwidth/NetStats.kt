/*
 * Captures the app uid's transmitted and received byte counters together with the monotonic
 * elapsedRealtime clock, so two snapshots give a byte delta over a time delta.
 */
package bandwidth

import android.content.Context
import android.net.TrafficStats
import android.os.SystemClock

/**
 * The app's own network counters at one moment, as the device keeps them for the app's uid; a count is -1
 * (TrafficStats.UNSUPPORTED) where the device keeps none.
 */
data class NetStats(val sentBytes: Long, val receivedBytes: Long, val elapsedMillis: Long) {

    /**
     * Shows whole kilobytes, truncated: 1536 bytes shows as 1 KB, and an unsupported -1 shows as 0
     * KB.
     */
    override fun toString() = "sent ${sentBytes / 1024} KB, received ${receivedBytes / 1024} KB"

    companion object {
        /** Reads the counters now. */
        fun startMonitor(context: Context): NetStats {
            val uid = context.applicationInfo.uid
            return NetStats(TrafficStats.getUidTxBytes(uid), TrafficStats.getUidRxBytes(uid), SystemClock.elapsedRealtime())
        }
    }
}
