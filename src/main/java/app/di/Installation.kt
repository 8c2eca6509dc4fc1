/*
 * Returns an identifier for this installation: a UUID string read from private shared preferences,
 * or the device's Android ID when none is stored.
 */
package app.di

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context.MODE_PRIVATE
import android.provider.Settings

class Installation(private val application: Application) {

    // Falls back to the device's Android ID when no UUID has been stored
    @SuppressLint("HardwareIds")
    fun getInstallationId(): String {
        val installationPrefs = application
                .getSharedPreferences("mi.c3", MODE_PRIVATE)
        // This code only reads the UUID key and never writes it, so the Android ID fallback
        // applies until a UUID is stored.
        var id = installationPrefs.getString("UUID", null)

        if (id == null) {
            id = Settings.Secure.getString(
                    application.contentResolver,
                    Settings.Secure.ANDROID_ID
            )
        }
        return id
    }

    companion object
}
