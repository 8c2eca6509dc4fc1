/*
 * Keeps the screen on by adding a KeepScreenOnController to the fragment's own lifecycle, not its
 * view lifecycle.
 */
package app.ui.window

import androidx.fragment.app.Fragment
import uk.co.valroro.kernel.ext.KeepScreenOnController

fun Fragment.keepScreenOn() {
  lifecycle.addObserver(
    KeepScreenOnController(),
  )
}
