/*
 * Builds the list of sections for the more menu and keeps unread badges on them current.
 * Construction filters the app's well-formed sections on a computation thread and posts the result
 * to sections. refreshUserNotifications then replaces that list with copies carrying badge text
 * taken from the user's notifications. It maps whatever sections holds at that moment, so it
 * depends on the initial load having posted first. Failures from both paths go to error, and
 * onCleared disposes both subscriptions.
 */
package app.menu

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.reactivex.Single

import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

import io.reactivex.schedulers.Schedulers

import timber.log.Timber

import uk.co.valroro.disciple.core.deeplink.DeepLinkArgumentsFactory
import uk.co.valroro.disciple.core.deeplink.DeepLinkRequestType
import uk.co.valroro.disciple.core.repository.account.AccountNotificationsRepository
import uk.co.valroro.disciple.core.repository.account.model.entity.UserNotifications
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.service.config.dto.SectionDto
import uk.co.valroro.feature.analytics.InviteTracker

class MoreMenuViewModel(
        private val appRepository: AppRepository,
        private val accountNotificationRepository: AccountNotificationsRepository,
        private val inviteTracker: InviteTracker,
        private val deepLinkArgumentsFactory: DeepLinkArgumentsFactory) : ViewModel() {

    /**
     * Replaced in init by the initial section load, and disposed in onCleared.
     */
    private var menuItemsDisposable: Disposable = Disposables.empty()

    private val mutableError = MutableLiveData<Throwable>()

    /**
     * Read-only view that receives failures from both the initial load and notification refreshes.
     */
    val error: LiveData<Throwable>
        get() = mutableError

    /**
     * Written only through postValue, because both writers run on background schedulers.
     */
    private val mutableSections = MutableLiveData<List<SectionDto>>()

    val sections: LiveData<List<SectionDto>>
        get() = mutableSections

    /**
     * Starts empty, so the first dispose in refreshUserNotifications does nothing.
     */
    private var notificationsDisposable: Disposable = Disposables.empty()

    init {
        // Load the full list of visible sections in the background.
        menuItemsDisposable = Single.fromCallable { filterVisibleSections() }
                .subscribeOn(Schedulers.computation())
                .subscribe(mutableSections::postValue) { error ->
                    Timber.e(error, "Failed to load menu items")
                    mutableError.postValue(error)
                }
    }

    /**
     * Disposing here stops either subscription from posting after the ViewModel is cleared.
     */
    public override fun onCleared() {
        menuItemsDisposable.dispose()
        notificationsDisposable.dispose()
    }

    /**
     * Keeps a non-deeplink section as is. Keeps a deeplink section only when its link is non-blank
     * and the factory resolves it to a known request type. When messaging is enabled, friends
     * sections are dropped as well.
     */
    private fun filterVisibleSections(): List<SectionDto> =
            with(appRepository) {
                val wellFormedSections = appSections().getWellFormedSections()
                val messagingEnabled = isMessagingEnabled()
                wellFormedSections.filter { section ->
                    val linkChecked =
                            when {
                                section.type != SectionDto.SectionType.deeplink -> true
                                else -> {
                                    val link = section.link
                                    // A null or blank link drops the section before the factory is
                                    // ever called.
                                    !(link == null || link.isBlank()) &&
                                            deepLinkArgumentsFactory.create(link).type != DeepLinkRequestType.UNKNOWN
                                }
                            }

                    when {
                        // For example, with messaging enabled a friends section has linkChecked
                        // true but is still filtered out.
                        messagingEnabled -> section.type != SectionDto.SectionType.friends && linkChecked
                        else -> linkChecked
                    }
                }
            }

    fun refreshUserNotifications() {
        // Cancelling the previous request first means only the latest refresh can post sections.
        notificationsDisposable.dispose()
        notificationsDisposable = accountNotificationRepository.userNotifications()
                .subscribeOn(Schedulers.io())
                .map(::updatedAlertMessage)
                .subscribe({ sections ->
                    mutableSections.postValue(sections)
                }) { error ->
                    Timber.e(error, "Failed to refresh user notification data")
                    mutableError.postValue(error)
                }
    }

    fun resetUnreadCount(section: SectionDto) {
        accountNotificationRepository.resetUnreadPostCountsForWall(section.wallId)
    }

    fun trackInviteLinkOpened() {
        inviteTracker.inviteLinkOpenedOnMoreMenu()
    }

    fun trackSeenOnMoreMenu() {
        // The impression is recorded only when the app features enable the invite link in this
        // menu.
        if (appRepository.appFeatures().invitationLinkMoreMenuEnabled()) {
            inviteTracker.seenOnMoreMenuFragment()
        }
    }

    private fun updatedAlertMessage(notifications: UserNotifications): List<SectionDto> {
        // A null map, or a wall missing from it, leaves that section without a badge.
        val postCounts: Map<String, Int> = notifications.unreadPostsCounts ?: emptyMap()

        return sections.value.orEmpty().map { section ->
            val badge =
                    when (section.type) {
                        // Friends sections use the messaging bubble count rather than a per-wall
                        // count.
                        SectionDto.SectionType.friends -> notifications.getMessagingBubbleCount().formatBadgeCount()
                        else -> postCounts[section.wallId]?.formatBadgeCount()
                    }
            // A null alertMessage clears any earlier badge, and all other fields are kept.
            section.copy(alertMessage = badge)
        }
    }

    /**
     * For example, 0 gives null, 42 gives "42" and 150 gives "99+".
     */
    private fun Int.formatBadgeCount(): String? =
            if (this == 0) null else if (this > 99) "99+" else this.toString()
}
