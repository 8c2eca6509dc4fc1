/*
 * Implements LocalDataStorage by forwarding each member to the matching AppPrefs call, with the
 * Application as the context, so this class holds no state of its own. Nullable string reads from
 * AppPrefs come back as empty strings. The saved stream state is exposed as an Observable that
 * reads the preference only when subscribed, once for each subscription.
 */
package app.preferences

import android.app.Application
import io.reactivex.Observable
import uk.co.valroro.disciple.core.service.datastore.LocalDataStorage

/**
 * LocalDataStorage kept in the app's "preferences" file through AppPrefs.
 */
class LocalDataStorageImpl(private val application: Application) : LocalDataStorage {

    override fun deleteAll() = AppPrefs.clearPreferences(application)

    override fun setLiveStreamUrl(url: String) = AppPrefs.setLiveStreamUrl(application, url)

    override fun saveStreamState(streamState: String) = AppPrefs.setStreamState(application, streamState)

    /**
     * An unset key reads back as an empty string, so callers cannot tell it apart from a stored
     * empty value. The same holds for lastClosedRedBannerStreamId.
     */
    override var latestPostGroupKey: String
        get() = AppPrefs.getLatestPostGroupKey(application) ?: ""
        set(value) = AppPrefs.setLatestPostGroupKey(application, value)

    override var firstLogin: Boolean
        get() = AppPrefs.getFirstLogin(application)
        set(value) = AppPrefs.setFirstLogin(application, value)

    override fun setOsDeprecationLastWarningTime() = AppPrefs.recordLastDeprecationWarningTime(application)

    override fun redBannerWasClosed(streamId: String) = AppPrefs.setRedBannerClosedStreamId(application, streamId)

    override fun setEulaAccepted(state: Boolean) = AppPrefs.setEula(application, state)

    override val savedStreamState: Observable<String>
        get() = Observable.fromCallable { AppPrefs.getStreamState(application) }

    override val osDeprecationLastWarningTime: Long
        get() = AppPrefs.getLastDeprecationWarningTime(application)

    override val lastClosedRedBannerStreamId: String
        get() = AppPrefs.getRedBannerClosedStreamId(application) ?: ""

    override val welcomeScreenSeen: Boolean
        get() = AppPrefs.getWelcomeScreen(application)
}
