/*
 * Shows a snackbar for any launch result other than OK and returns whether a message was shown.
 */
package browser

import android.app.Activity
import app.divider.SnackbarHelper
import uk.co.valroro.cvgnation.R

@SuppressWarnings("ReturnCount")
fun UrlLauncher.LaunchResult.showResultToast(activity: Activity): Boolean {
    // OK maps to null, which the elvis operator turns into an early false return.
    val messageId = when (this) {
        UrlLauncher.LaunchResult.OK -> null
        UrlLauncher.LaunchResult.MISSING_URL -> R.string.missing_url
        UrlLauncher.LaunchResult.INVALID_URL -> R.string.invalid_url
        UrlLauncher.LaunchResult.NO_BROWSER -> R.string.no_app
    } ?: return false

    SnackbarHelper(activity).showMessage(activity.getString(messageId))
    return true
}
