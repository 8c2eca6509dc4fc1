/*
 * Supplies the home screen's badge counts and its start destination. Construction starts two
 * streams, user notifications and startup responses, and both write to the same messaging-bubble
 * and new-activities LiveData, so whichever posts last wins. observeActivitiesTotalCount adds a
 * third writer only when a caller invokes it. Every subscription goes into one
 * CompositeDisposable, which onCleared clears before it unregisters from account notification
 * updates.
 */
package app.injection

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import uk.co.valroro.actionbar.LeftIconMode
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.MembershipType
import uk.co.valroro.disciple.core.kernel.model.value.UserMembership
import uk.co.valroro.disciple.core.repository.account.AccountNotificationsRepository
import uk.co.valroro.disciple.core.repository.activities.ActivitiesRepository
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.repository.startup.StartupRepository
import uk.co.valroro.disciple.core.service.config.dto.SectionDto
import uk.co.valroro.domain.wall.WallFragmentV2
import uk.co.valroro.feature.archive.ui.ArchiveFolderFragment
import io.reactivex.disposables.CompositeDisposable
import androidx.lifecycle.MutableLiveData

class HomeViewModel(
    private val appRepository: AppRepository,
    private val startupRepository: StartupRepository,
    private val accountNotificationRepository: AccountNotificationsRepository,
    private val activitiesRepository: ActivitiesRepository
) : ViewModel() {

    private val disposables = CompositeDisposable()

    /**
     * postValue is used for every write because the writers can run off the main thread, such as
     * the io scheduler for notifications. LiveData delivers the value on the main thread and keeps
     * only the latest value for observers that attach later.
     */
    private val messagingBubbleCountSource = MutableLiveData<Int>()
    val messagingBubbleCountData: LiveData<Int> get() = messagingBubbleCountSource

    private val newActivitiesCountSource = MutableLiveData<Int>()
    val newActivitiesCountData: LiveData<Int> get() = newActivitiesCountSource

    /**
     * Both streams start on construction, so counts can arrive before any observer attaches.
     */
    init {
        observeUserNotifications()
        observeStartup()
    }

    override fun onCleared() {
        // Clearing disposes the notification stream, which runs its doOnDispose unregister. The
        // direct call below also covers a stream that already ended with an error, because
        // doOnDispose does not fire then.
        disposables.clear()
        accountNotificationRepository.unregisterFromUpdates()
    }

    // Start destination and its arguments, chosen from the configured home section
    fun getHomeNavigationTarget(): Pair<Int, Bundle?> {
        // With no configured home section, or a section without a type, the target is the plain
        // home destination with no arguments.
        val home = appRepository.appSections().home() ?: return R.id.navigation_home to null
        val homeType = home.type ?: return R.id.navigation_home to null

        return when (homeType) {
            // A onefeed home builds a Group locally as a public group the user is a member of,
            // with the onefeed flag set, and opens it as a group feed.
            SectionDto.SectionType.onefeed -> R.id.navigation_home to WallFragmentV2.groupFeedArgs(
                Group(
                    membershipType = MembershipType.PUBLIC,
                    membershipStatus = UserMembership.MEMBER,
                    onefeed = true
                ), LeftIconMode.NONE, true
            )

            // Fanwall and wall sections both open the wall feed for the section's wallId.
            SectionDto.SectionType.fanwall, SectionDto.SectionType.wall -> R.id.navigation_home to WallFragmentV2.feedArgs(
                home.wallId, LeftIconMode.NONE, true
            )

            // An archive home switches the destination to the archive folder screen and opens it
            // as a root folder. A missing folderId becomes -1L, so archiveFolderId 5 with no
            // folderId gives the arguments (5, -1L).
            SectionDto.SectionType.archive -> R.id.archiveFolderFragment to ArchiveFolderFragment.createArguments(
                home.archiveFolderId, home.folderId ?: -1L,
                isRootFolder = true, originSection = "Bottom Navigation Bar"
            )

            else -> R.id.navigation_home to null
        }
    }

    fun isMessagingEnabled(): Boolean {
        return appRepository.isMessagingEnabled()
    }

    fun getDefaultWallArgs(): Bundle {
        return WallFragmentV2.accountArgs(leftIconMode = LeftIconMode.NONE)
    }

    /**
     * Each startup response carries both counts. An error is only logged and ends the stream, so
     * after a failure startup no longer updates the counts.
     */
    fun observeStartup() {
        startupRepository.onStartup()
            .subscribeBy(
                onError = StartupErrorLogger,
                onNext = { response ->
                    val messageCount = response.notificationCountData.messagingBubbleCount
                    messagingBubbleCountSource.postValue(messageCount)
                    val newActivitiesCount = response.newActivitiesTotalCount
                    newActivitiesCountSource.postValue(newActivitiesCount)
                    Timber.d("observeMessages() messageCount=$messageCount newActivitiesTotalCount=$newActivitiesCount")
                }
            ).addTo(disposables)
    }

    /**
     * Each emission posts both the messaging bubble count and newActivitiesCount, which replaces
     * whatever startup posted last.
     */
    fun observeUserNotifications() {
        accountNotificationRepository.registerForUserUpdates()

        // Updates stay registered only while the stream is active
        accountNotificationRepository.userNotifications()
            .subscribeOn(Schedulers.io())
            .doOnDispose { accountNotificationRepository.unregisterFromUpdates() }
            .subscribeBy(onError = UserNotificationsErrorLogger, onNext = {
                Timber.d("observeUserNotifications() returns $it")
                messagingBubbleCountSource.postValue(it.getMessagingBubbleCount())
                newActivitiesCountSource.postValue(it.newActivitiesCount)
            })
            .addTo(disposables)
    }

    /**
     * A caller must invoke this; nothing in init does. Once started, it posts into
     * newActivitiesCountData next to the other two writers.
     */
    fun observeActivitiesTotalCount() {
        activitiesRepository.getActivitiesTotalCount()
            .subscribeOn(Schedulers.io())
            .subscribeBy(ActivitiesCountErrorLogger) { newActivitiesCountSource.postValue(it) }
            .addTo(disposables)
    }

    /**
     * The error handlers are singleton function objects, so every subscription passes the same
     * instance and every failure is logged at error level.
     */
    object StartupErrorLogger : (Throwable) -> Unit {
        override fun invoke(exception: Throwable) =
            Timber.e(exception, "Failed to consume onStartup()")
    }

    object UserNotificationsErrorLogger : (Throwable) -> Unit {
        override fun invoke(exception: Throwable) =
            Timber.e(exception, "Failed to consume userNotifications()")
    }

    object ActivitiesCountErrorLogger : (Throwable) -> Unit {
        override fun invoke(exception: Throwable) =
            Timber.e(exception, "Failed to updateActivitiesTotalCount")
    }
}
