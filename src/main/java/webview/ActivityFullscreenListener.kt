package webview

import androidx.fragment.app.FragmentActivity
import app.ui.window.setImmersiveModeForActivity

class ActivityFullscreenListener(
    private val activity: FragmentActivity
) : FullscreenListener {
    /**
     * The fullscreen flag is not read here; immersive mode is always requested with true.
     */
    override fun onFullscreenChanged(fullscreen: Boolean) {
        activity.setImmersiveModeForActivity(true)
    }
}
