/*
 * Turns immersive mode on or off for a fragment's or activity's window through a
 * WindowInsetsControllerCompat built over the window and its decor view. The enable functions add
 * an ImmersiveModeController with the given delay as a lifecycle observer, so they act on later
 * lifecycle events. The set functions apply the state once, right away. All of them share
 * applyImmersiveMode, which picks a bars behavior from the flag and then hides or shows the system
 * bars.
 */
package app.ui.window

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.core.view.WindowInsetsCompat
import uk.co.valroro.kernel.ext.ImmersiveModeController
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeUnit.MILLISECONDS
import androidx.core.view.WindowInsetsControllerCompat

fun WindowInsetsControllerCompat.setImmersiveMode(new: Boolean) = applyImmersiveMode(new)

fun Fragment.enableImmersiveModeForFragment(
  delay: Long = 0L,
  delayTimeUnit: TimeUnit = MILLISECONDS,
) {
  // Observing viewLifecycleOwner ties the controller to the fragment's view, so this must be
  // called while that view exists, or the getter throws.
  viewLifecycleOwner.lifecycle.addObserver(
    with(requireActivity().window) {
      ImmersiveModeController(
        delay,
        delayTimeUnit,
        WindowInsetsControllerCompat(this, peekDecorView()),
      )
    },
  )
}

fun Fragment.setImmersiveModeForFragment(
  new: Boolean,
) {
  with(requireActivity().window) {
    WindowInsetsControllerCompat(this, peekDecorView())
      .applyImmersiveMode(new)
  }
}

fun FragmentActivity.enableImmersiveModeForActivity(
  delay: Long = 0L,
  delayTimeUnit: TimeUnit = MILLISECONDS,
) {
  lifecycle.addObserver(
    with(window) { ImmersiveModeController(delay, delayTimeUnit, WindowInsetsControllerCompat(this, peekDecorView())) },
  )
}

fun FragmentActivity.setImmersiveModeForActivity(
  new: Boolean,
) {
  with(window) {
    WindowInsetsControllerCompat(this, peekDecorView())
      .applyImmersiveMode(new)
  }
}

// Sets the bars behavior, then hides or shows the bars; the hide/show step runs twice.
fun WindowInsetsControllerCompat.applyImmersiveMode(new: Boolean) {
  setSystemBarsBehavior(
    if (new) {
      2
    } else {
      0
    },
  )
  WindowInsetsCompat.Type.systemBars().apply {
    when (new) {
      true -> hide(this)
      false -> show(this)
    }
  }

  WindowInsetsCompat.Type.systemBars().apply {
    when (new) {
      true -> hide(this)
      false -> show(this)
    }
  }
}
