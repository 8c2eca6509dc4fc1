/*
 * Samples the app's sent-byte counter on the main looper every three seconds while the LiveData
 * has active observers, and publishes the rate between two samples. onActive clears the baseline
 * and starts the loop, and each run reposts itself. onInactive removes the pending run, so
 * sampling stops when no one observes.
 */
package bandwidth

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData

/**
 * The app's upload rate in kbit/s, measured from its [NetStats] every few seconds while someone observes
 * it. A rate is given only while the app is sending and the device counts its traffic.
 */
class BandwidthSubject(private val context: Context) {

    private val uploadRate = object : LiveData<Long>() {
        private val handler = Handler(Looper.getMainLooper())
        private var last: NetStats? = null

        private val sample = object : Runnable {
            override fun run() {
                val now = NetStats.startMonitor(context)
                val before = last
                last = now
                // No value is posted when there is no baseline, the device reports -1, nothing was
                // sent or no time passed. For example, 30000 bytes in 3000 ms gives 240000 / 3000
                // = 80.
                if (before != null && before.sentBytes >= 0 && now.sentBytes > before.sentBytes && now.elapsedMillis > before.elapsedMillis) {
                    // bits per millisecond are kbit/s
                    value = (now.sentBytes - before.sentBytes) * 8 / (now.elapsedMillis - before.elapsedMillis)
                }
                handler.postDelayed(this, SAMPLE_MILLIS)
            }
        }

        override fun onActive() {
            last = null
            handler.post(sample)
        }

        override fun onInactive() = handler.removeCallbacks(sample)
    }

    fun liveData(): LiveData<Long> = uploadRate

    private companion object {
        const val SAMPLE_MILLIS = 3000L
    }
}
