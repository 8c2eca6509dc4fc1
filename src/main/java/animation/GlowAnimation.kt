/*
 * Pulses a view's alpha over and over until it is stopped.
 */
package animation

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

/** Makes [view] glow: its alpha pulses between full and faint until [stop]. */
class GlowAnimation(private val view: View) {

    fun start() {
        // Each cycle fades from 1 to 0.3 over 800 ms. REVERSE makes the way back a fade-in rather
        // than a jump.
        view.startAnimation(AlphaAnimation(1f, 0.3f).apply {
            duration = 800
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
        })
    }

    fun stop() = view.clearAnimation()
}
