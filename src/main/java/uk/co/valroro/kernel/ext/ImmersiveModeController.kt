/*
 * Toggles immersive mode with the owner's lifecycle, turning it on at resume and off at pause,
 * each after the configured delay. Pending timers share one CompositeDisposable, so a newly
 * scheduled action cancels one still waiting.
 */
package uk.co.valroro.kernel.ext

import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import app.ui.window.setImmersiveMode
import io.reactivex.rxkotlin.addTo
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

class ImmersiveModeController(
    private val delay: Long,
    private val timeUnit: TimeUnit,
    private val windowInsetsControllerCompat: WindowInsetsControllerCompat
) : LifecycleEventObserver {

    private val timerDisposables = CompositeDisposable()

    private fun scheduleAction(action: () -> Unit) {
        // A delay under one millisecond, such as 500 MICROSECONDS, converts to 0 and runs the
        // action at once on the calling thread, without cancelling a waiting timer.
        when (timeUnit.toMillis(delay)) {
            0L -> action.invoke()
            else -> {
                // Clearing first means a pause one second into a two-second resume delay stops
                // immersive mode from being turned on.
                timerDisposables.clear()
                val timer = Single.timer(delay, timeUnit)
                    .observeOn(AndroidSchedulers.mainThread())
                timer.subscribeBy(onSuccess = {
                    action()
                }).addTo(timerDisposables)
            }
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            scheduleAction { windowInsetsControllerCompat.setImmersiveMode(true) }
        }

        if (event == Lifecycle.Event.ON_PAUSE) {
            scheduleAction { windowInsetsControllerCompat.setImmersiveMode(false) }
        }
    }
}
