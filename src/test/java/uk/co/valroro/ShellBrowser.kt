/*
 * Plays the browser side of a sign-in. install registers a browser package whose VIEW filter takes
 * http and https, and isWebAddress picks the intents that browser would take. follow then replays
 * its requests with HttpURLConnection, adding Basic credentials, stepping through http(s)
 * redirects itself, and stopping at the first redirect to another scheme, which it resolves to an
 * activity in the app's own package.
 */
package uk.co.valroro

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64

/**
 * The web browser that the start command and the tests play: installed in Robolectric's package manager as a
 * full browser (AppAuth looks for one before it starts a sign-in), it follows a web address the app opens, signed
 * in at the page's sign-in prompt (HTTP Basic) as one person, to the address in the app it is redirected to.
 */
object ShellBrowser {
    /**
     * Exists only as entries in the shadow package manager; no such class is loaded.
     */
    private val browser = ComponentName("shell.browser", "shell.browser.Browser")

    fun install(context: Context) {
        val packages = shadowOf(context.packageManager)
        packages.installPackage(PackageInfo().apply { packageName = browser.packageName; signatures = arrayOf(Signature("00")) })
        packages.addActivityIfNotPresent(browser)
        // Both categories and both schemes are needed for the activity to answer a plain VIEW of a
        // web address.
        packages.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addCategory(Intent.CATEGORY_BROWSABLE); addDataScheme("http"); addDataScheme("https")
        })
    }

    /**
     * An intent with no data has a null scheme and so is never a web address.
     */
    fun isWebAddress(intent: Intent) = intent.action == Intent.ACTION_VIEW && intent.data?.scheme in setOf("http", "https")

    /**
     * Follows the intent's web address and its redirects, answering a sign-in prompt as [email] with [password];
     * returns the intent for the app's activity that takes the address it ends on, or null when it ends on a web page.
     */
    fun follow(context: Context, intent: Intent, email: String?, password: String?): Intent? {
        var address = URL(intent.data.toString())
        while (true) {
            val connection = address.openConnection() as HttpURLConnection
            // Redirects are walked by the loop below, so a Location with the app's own scheme is
            // seen instead of being fetched.
            connection.instanceFollowRedirects = false
            // Credentials go with every request, not only after a challenge; with a null email
            // none are sent.
            email?.let { connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("$it:$password".toByteArray())) }
            // getHeaderField sends the request; any non-3xx answer, or a 3xx without Location,
            // ends on a page and yields null.
            val location = connection.getHeaderField("Location")?.takeIf { connection.responseCode in 300..399 } ?: return null
            val target = Uri.parse(location)
            // A null scheme means a relative Location, which URL(address, location) resolves
            // against the current address, so a path-only redirect stays on the same host.
            if (target.scheme == null || target.scheme == "http" || target.scheme == "https") {
                address = URL(address, location)
                continue
            }
            // setPackage keeps resolution to the app's own activities.
            val view = Intent(Intent.ACTION_VIEW, target).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(context.packageName)
            // Null when the app has no activity for the redirect's scheme.
            val receiver = context.packageManager.resolveActivity(view, 0) ?: return null
            // An explicit class lets the caller start the returned intent directly.
            return view.setClassName(receiver.activityInfo.packageName, receiver.activityInfo.name)
        }
    }
}
