/*
 * Wraps three Facebook SDK calls that each take the Application: setUpSdk initialises the SDK,
 * init activates app event logging, and fetchDeferredLink asks asynchronously for deferred app
 * link data, only logging its target URI when one comes back.
 */
package app.nav

import android.app.Application
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.facebook.applinks.AppLinkData
import timber.log.Timber

/**
 * Starts the Facebook SDK: its app events, and the link that a Facebook ad install deferred.
 */
object FacebookSetup {
    fun setUpSdk(application: Application) {
        FacebookSdk.sdkInitialize(application)
    }

    fun init(application: Application) {
        AppEventsLogger.activateApp(application)
    }

    fun fetchDeferredLink(application: Application) {
        AppLinkData.fetchDeferredAppLinkData(application) { appLinkData ->
            appLinkData?.targetUri?.let { Timber.i("Deferred app link $it") }
        }
    }
}
