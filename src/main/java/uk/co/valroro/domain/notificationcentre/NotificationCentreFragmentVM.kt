/*
 * Backs the notification centre screen: it loads notification activities into a LiveData list,
 * marks activities as seen, and decides whether to show a banner asking the user to turn on
 * notifications. Every repository call is an Rx subscription collected in one CompositeDisposable
 * and disposed when the ViewModel is cleared. The banner is shown only when the system reports
 * notifications as off and the last dismissal time stored in the default shared preferences is
 * absent or older than three days. Each tracking call tags its event with one session id made once
 * per ViewModel instance.
 */
package uk.co.valroro.domain.notificationcentre

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.preference.PreferenceManager
import androidx.core.app.NotificationManagerCompat
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import timber.log.Timber
import ui.AnalyticsEvents
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.activities.ActivitiesRepository
import uk.co.valroro.disciple.core.repository.activities.NotificationActivity
import uk.co.valroro.disciple.core.repository.startup.StartupRepository
import java.util.UUID
import java.util.concurrent.TimeUnit

class NotificationCentreFragmentVM(
    private val application: Application,
    private val activitiesRepository: ActivitiesRepository,
    private val postTracker: AnalyticsEvents,
    private val startupRepository: StartupRepository
): ViewModel() {

    companion object {
        /**
         * Preference key that stores the wall-clock time in milliseconds of the last banner
         * dismissal, written by dismissSettings.
         */
        private const val KEY_SETTINGS_DISMISSED = "KEY_SETTINGS_DISMISSED"

        // How long the settings prompt stays hidden after being dismissed
        private val SETTINGS_DISMISS_WINDOW_MS = TimeUnit.DAYS.toMillis(3L)
    }

    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(application)

    /**
     * Made once per ViewModel instance, so every tracking event sent from this instance shares the
     * same id.
     */
    private val sessionId = UUID.randomUUID().toString()
    /**
     * Holds every subscription started here so that onCleared can stop them all at once.
     */
    private val disposables = CompositeDisposable()

    private val notificationActivities = MutableLiveData<EndlessList<NotificationActivity>>()

    override fun onCleared() {
        disposables.dispose()
    }

    fun areNotificationsEnabled(): Boolean {
        return NotificationManagerCompat.from(application).areNotificationsEnabled()
    }

    /**
     * True if the banner was never dismissed, or if more than the window has passed since then;
     * with the window at 259,200,000 ms, a dismissal 2 days ago keeps the banner hidden and one 4
     * days ago allows it.
     */
    private fun shouldShowSettingsPrompt(): Boolean {
        return !preferences.contains(KEY_SETTINGS_DISMISSED) ||
                System.currentTimeMillis() - preferences.getLong(KEY_SETTINGS_DISMISSED, 0) > SETTINGS_DISMISS_WINDOW_MS
    }

    fun getNotificationActivities(): MutableLiveData<EndlessList<NotificationActivity>> {
        return notificationActivities
    }

    /**
     * Records the prompt-shown event only when the banner will actually be shown, so each call
     * that returns true sends one event.
     */
    fun showSettingsBannerIfNeeded(): Boolean {
        val show = shouldShowSettingsPrompt() && !areNotificationsEnabled()
        if (show) {
            postTracker.trackNotificationsPromptShown(sessionId)
        }
        return show
    }

    /**
     * After the repository completes, the whole list is reloaded so the seen state appears; a
     * failure is only logged and the list is left as it was.
     */
    fun markActivitySeen(activityId: String) {
        activitiesRepository.markActivitySeen(activityId)
            .subscribeBy(
                onError = { Timber.e(it, "markSeen()") },
                onComplete = { loadNotificationActivities() }
            ).addTo(disposables)
    }

    /**
     * On success this refreshes startup info rather than reloading the list, so the displayed
     * activities keep their current seen state until the next load.
     */
    fun markAllSeen() {
        activitiesRepository.markActivitiesSeen()
            .subscribeBy(
                onError = { Timber.e(it, "markSeenAll()") },
                onComplete = {
                    Timber.d("markSeenAll() succeeds")
                    refreshStartup()
                }
            ).addTo(disposables)
    }

    /**
     * On failure the list already shown, or an empty list if none, is kept and wrapped in an Error
     * state, so the screen keeps its items; postValue lets either callback run off the main
     * thread.
     */
    fun loadNotificationActivities() {
        activitiesRepository.getNotificationActivities()
            .subscribeBy(
                onError = {
                    Timber.e(it, "refresh")
                    notificationActivities.postValue(EndlessList.Error(notificationActivities.value?.list.orEmpty(), BasicError(it)))
                },
                onSuccess = { notificationActivities.postValue(EndlessList.Ready(it)) }
            ).addTo(disposables)
    }

    private fun refreshStartup() {
        // ignoreElement drops the fetched startup info, so this call only logs whether the refresh
        // succeeded or failed.
        startupRepository.getStartupInfo()
            .ignoreElement()
            .subscribeBy(
                onError = { Timber.e(it, "Failed to refresh startup") },
                onComplete = { Timber.d("refreshStartup() succeeds") }
            ).addTo(disposables)
    }

    /**
     * Stores the current time as the dismissal moment, which shouldShowSettingsPrompt measures the
     * three-day window from; apply writes it asynchronously.
     */
    fun dismissSettings() {
        preferences.edit()
            .putLong(KEY_SETTINGS_DISMISSED, System.currentTimeMillis())
            .apply()
    }

    fun trackViewed() {
        postTracker.trackNotificationsPromptAgreed(sessionId)
    }

    fun trackTapped() {
        postTracker.trackNotificationsPromptEnabled(sessionId)
    }

    fun trackScrolled() {
        postTracker.trackNotificationsPromptNotEnabled(sessionId)
    }

    fun trackDismissed() {
        postTracker.trackNotificationsPromptSnoozed(sessionId)
    }

}
