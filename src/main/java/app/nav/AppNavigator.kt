package app.nav

import android.content.Intent
import androidx.fragment.app.FragmentActivity

/**
 * Opens the app's screens from the given activity.
 */
class AppNavigator(private val activity: FragmentActivity) {

    /** Starts the app again from its launcher screen, clearing every screen open now. */
    fun restartToStartup() {
        val launch = activity.packageManager.getLaunchIntentForPackage(activity.packageName) ?: return
        activity.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        activity.finish()
    }

    companion object {

        @JvmStatic
        fun create(activity: FragmentActivity): AppNavigator = AppNavigator(activity)
    }
}
