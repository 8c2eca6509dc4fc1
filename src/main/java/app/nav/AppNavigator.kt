package app.nav

import androidx.fragment.app.FragmentActivity

/**
 * Opens the app's screens from the given activity.
 */
class AppNavigator(private val activity: FragmentActivity) {

    companion object {

        @JvmStatic
        fun create(activity: FragmentActivity): AppNavigator = AppNavigator(activity)
    }
}
