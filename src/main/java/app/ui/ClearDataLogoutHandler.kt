/*
 * Adapts LogoutManager to ActivityLauncher by passing the activity and callback straight to
 * logOut.
 */
package app.ui

import androidx.fragment.app.FragmentActivity
import app.billing.ActivityLauncher
import app.di.LogoutManager

class ClearDataLogoutHandler(
	private val clearAppDataAndLogout: LogoutManager
): ActivityLauncher {

	override fun launch(activity: FragmentActivity, onLogOut: () -> Unit) {
		clearAppDataAndLogout.logOut(activity, onLogOut)
	}
}
