package app.ui.window

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import r0.b1_2
import r0.u0_2
import uk.co.valroro.kernel.ext.ImmersiveModeController
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeUnit.MILLISECONDS

fun b1_2.setImmersiveMode(new: Boolean) = applyImmersiveMode(new)

fun Fragment.enableImmersiveModeForFragment(
  delay: Long = 0L,
  delayTimeUnit: TimeUnit = MILLISECONDS,
) {
  viewLifecycleOwner.lifecycle.addObserver(
    with(requireActivity().window) {
      ImmersiveModeController(
        delay,
        delayTimeUnit,
        b1_2(this, peekDecorView()),
      )
    },
  )
}

fun Fragment.setImmersiveModeForFragment(
  new: Boolean,
) {
  with(requireActivity().window) {
    b1_2(this, peekDecorView())
      .applyImmersiveMode(new)
  }
}

fun FragmentActivity.enableImmersiveModeForActivity(
  delay: Long = 0L,
  delayTimeUnit: TimeUnit = MILLISECONDS,
) {
  lifecycle.addObserver(
    with(window) { ImmersiveModeController(delay, delayTimeUnit, b1_2(this, peekDecorView())) },
  )
}

fun FragmentActivity.setImmersiveModeForActivity(
  new: Boolean,
) {
  with(window) {
    b1_2(this, peekDecorView())
      .applyImmersiveMode(new)
  }
}

// Sets the bars behavior, then hides or shows the bars; the hide/show step runs twice.
fun b1_2.applyImmersiveMode(new: Boolean) {
  d(
    if (new) {
      2
    } else {
      0
    },
  )
  u0_2.m_2.c().apply {
    when (new) {
      true -> a(this)
      false -> e(this)
    }
  }

  u0_2.m_2.c().apply {
    when (new) {
      true -> a(this)
      false -> e(this)
    }
  }
}
