/*
 * Hands URLs to a UrlLauncher and returns the negation of showResultToast, which is called on the
 * launch result with the activity.
 */
package webview

import android.app.Activity
import browser.UrlLauncher
import browser.showResultToast

class ExternalUrlHandler(
    private val activity: Activity,
    private val urlNavAction: UrlLauncher
): UrlHandler {
    override fun handleUrl(url: String): Boolean {
        return !urlNavAction.openUrl(url).showResultToast(
            activity
        )
    }
}
