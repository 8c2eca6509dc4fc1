/*
 * Checks at runtime that a redirect URI resolves to an activity inside this app, and fails fast
 * otherwise.
 */
package uk.co.valroro.feature.sso

import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build

class RedirectUriValidator(private val application: Application) {

    fun ensureRedirectHandled(uri: String) {
        val redirectIntent = Intent()
        // Restricting the intent to this package means only this app's own activities count, not
        // browsers or other apps.
        redirectIntent.setPackage(application.packageName)
        redirectIntent.action = Intent.ACTION_VIEW
        redirectIntent.addCategory(Intent.CATEGORY_BROWSABLE)
        redirectIntent.data = Uri.parse(uri)

        // Android 13 and later take the ResolveInfoFlags overload, while older releases take the
        // int-flags overload.
        val infoList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            application.packageManager.queryIntentActivities(
                redirectIntent,
                PackageManager.ResolveInfoFlags.of(
                    0L
                )
            )
        } else {
            application.packageManager.queryIntentActivities(
                redirectIntent,
                0
            )
        }
        // When no activity matches, require throws IllegalArgumentException with this message.
        require(infoList.isNotEmpty()) {
            "redirect_uri=$uri is not handled by any activity in this app! Ensure that the ? in your build.gradle file is correctly configured, or that an appropriate intent filter exists in your app manifest."
        }
    }
}
