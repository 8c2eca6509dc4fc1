/*
 * Decides whether to show an invitation card on a feed and reports when it is accepted.
 * showInviteCardIfNeeded posts a card only when the invitation feed card feature is on and the
 * group is a onefeed. Otherwise viewState is left untouched. Accepting the card emits true on
 * inviteAcceptedSubject.
 */
package app.feed

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.feed.wall.WallEntry
import invite.InviteWallWidgetViewModel
import invite.InviteWidgetListener
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.repository.app.AppRepository
import injection.ServiceLocator
import io.reactivex.subjects.PublishSubject
import kotlin.LazyThreadSafetyMode.NONE

class InviteCardViewModel(application: Application) {

    /**
     * Resolved without synchronisation on the first call to showInviteCardIfNeeded.
     */
    private val dependencies: AppDependencies by lazy(NONE) {
        ServiceLocator.get(application, AppDependencies::class.java)
    }

    val viewState: MutableLiveData<WallEntry> = MutableLiveData()
    val inviteAcceptedSubject = PublishSubject.create<Boolean>()

    private val inviteWidgetListener = object : InviteWidgetListener {
        override fun onInviteAccepted(inviteWallWidgetVM: InviteWallWidgetViewModel) {
            inviteAcceptedSubject.onNext(true)
        }
    }

    fun showInviteCardIfNeeded(group: Group?) {
        val isOnboardingFeatureEnabled = dependencies.appRepository.appFeatures().invitationFeedCard()
        if (isOnboardingFeatureEnabled && group?.onefeed == true) {
            // Each qualifying call builds a fresh widget view model wired to the shared listener.
            viewState.value = WallEntry.InviteWallEntry(InviteWallWidgetViewModel(inviteWidgetListener = inviteWidgetListener))
        }
    }

    interface AppDependencies {
        val appRepository: AppRepository
    }
}
