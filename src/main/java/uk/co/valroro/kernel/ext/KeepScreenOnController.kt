/*
 * Keeps the screen on while a Fragment exists. The activity window gets FLAG_KEEP_SCREEN_ON at the
 * fragment's ON_CREATE and loses it at ON_DESTROY, and owners that are not Fragments are ignored.
 */
package uk.co.valroro.kernel.ext

import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class KeepScreenOnController : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {

        if (event == Lifecycle.Event.ON_CREATE && source is Fragment) {
            source.requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        if (event == Lifecycle.Event.ON_DESTROY && source is Fragment) {
            source.requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}
