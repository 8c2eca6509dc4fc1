/*
 * Builds the app's event logger on the Facebook SDK. It falls back to the no-op logger when no app
 * id is configured or setup throws. The app id comes from a string resource looked up by name.
 * With an id, the SDK gets it and is initialized and activated before a logger is made. That
 * logger also feeds the no-op logger and adds the user's email.
 */
package app.analytics

import android.app.Application
import android.content.Context
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import timber.log.Timber

internal object FacebookLoggerFactory {

    fun getFacebookAppId(context: Context): String? {
        val fbAppIdResId = context.resources.getIdentifier("facebook_app_id", "string", context.packageName)
        // getIdentifier returns 0 when no resource of that name exists.
        if (fbAppIdResId == 0) {
            return null
        }
        val fbAppId = context.resources.getString(fbAppIdResId)
        if (fbAppId.isBlank()) {
            return null
        }
        return fbAppId
    }

    fun initFacebookSdk(application: Application, appId: String): AppEventsLogger {
        FacebookSdk.setApplicationId(appId)
        FacebookSdk.sdkInitialize(application)
        AppEventsLogger.activateApp(application, appId)
        return AppEventsLogger.newLogger(application)
    }

    fun createEmailAwareLogger(application: Application, emailProvider: EmailProvider): EventLogger {
        val appId = getFacebookAppId(application) ?: return NoOpEventLogger
        return try {
            EmailAwareEventLogger(
                    delegate = initFacebookSdk(application, appId).fromAppEventsLogger().combine(NoOpEventLogger),
                    emailProvider = emailProvider)
        } catch (e: Exception) {
            Timber.w("Can not instantiate EmailAwareFacebookLogger")
            NoOpEventLogger
        }
    }
}
