/*
 * Checks a URL string and opens it in another app through an ACTION_VIEW intent. The outcome comes
 * back as a LaunchResult value, so failures don't surface as exceptions.
 */
package browser

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import okhttp3.HttpUrl.Companion.toHttpUrl

class UrlLauncher(private val activity: Activity) {
    enum class LaunchResult {
        MISSING_URL, INVALID_URL, NO_BROWSER, OK
    }

    fun openUrl(url: String?): LaunchResult {
        if (url.isNullOrBlank()) return LaunchResult.MISSING_URL
        val webUrl = try {
            // toHttpUrl throws for anything that is not a well-formed http or https URL, so other
            // schemes end up as INVALID_URL.
            url.toHttpUrl()
        } catch (e: IllegalArgumentException) {
            return LaunchResult.INVALID_URL
        }
        val webpage = Intent(Intent.ACTION_VIEW)
        webpage.data = Uri.parse(webUrl.toString())
        return try {
            activity.startActivity(webpage)
            LaunchResult.OK
        } catch (e: ActivityNotFoundException) {
            LaunchResult.NO_BROWSER
        }
    }
}
