/*
 * Builds the payload that sends a batch of events with app, user and platform details. The factory
 * combines the bundled app id and the user id; if the app id is missing, the result completes
 * empty and no packet is made.
 */
package uk.co.valroro.feature.analytics

import android.app.Application
import android.content.pm.PackageManager
import android.os.Build
import com.google.gson.annotations.SerializedName

data class AnalyticsPacket(

    @field:SerializedName("app_id") val appId: String,
    @field:SerializedName("app_version") val appVersion: String,
    @field:SerializedName("platform_name") val platformName: String,
    @field:SerializedName("user_id") val userId: String,
    @field:SerializedName("platform_version") val platformVersion: String,
    @field:SerializedName("events") val events: List<AnalyticsEvent>
) {

    class Factory(
        private val application: Application,
        private val getBundledAppId: GetBundledAppId,
        private val getUserId: GetUserId,
    ) {

        /**
         * The user id Single is subscribed only after an app id arrives, and its error passes
         * through the returned Maybe.
         */
        fun create(events: List<AnalyticsEvent>) =
            getBundledAppId().flatMap { appId ->
                getUserId().map { userId ->
                    AnalyticsPacket(
                        appId = appId,
                        appVersion = getAppVersion().toString(),
                        platformName = "android",
                        userId = userId,
                        platformVersion = Build.VERSION.RELEASE,
                        events = events
                    )
                }.toMaybe()
            }

        /**
         * Reads the installed package's version code; Android 13 and later use the flags overload,
         * older releases the int one.
         */
        @Suppress("DEPRECATION")
        fun getAppVersion(): Long {
            val packageName = application.packageName
            val packageInfo =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    application.packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0L))
                else
                    application.packageManager.getPackageInfo(packageName, 0)
            return packageInfo.longVersionCode
        }
    }
}
