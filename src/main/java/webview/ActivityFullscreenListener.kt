/*
 * Bridges fullscreen changes to the immersive mode of one FragmentActivity, so a
 * FullscreenListener can drive window state.
 */
package webview

import androidx.fragment.app.FragmentActivity
import app.ui.window.setImmersiveModeForActivity

class ActivityFullscreenListener(
    private val activity: FragmentActivity
) : FullscreenListener {
    /**
     * Immersive mode follows the fullscreen flag.
     */
    override fun onFullscreenChanged(fullscreen: Boolean) {
        activity.setImmersiveModeForActivity(fullscreen)
    }
}
