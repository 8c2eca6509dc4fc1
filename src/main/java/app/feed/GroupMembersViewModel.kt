/*
 * Supplies the new-members cards for a feed: one for the current group and, on a onefeed, one for
 * the whole app. updateGroup runs from init and may be called again when the group changes. It
 * stores the group and, when the group's flags and app features allow, fetches members on an IO
 * thread. It then posts a MembersCardEntry to the matching LiveData on the main thread. Both cards
 * share one listener that records analytics before forwarding avatar taps to the feed controller
 * or view-all taps to memberSelectionSubject. clearDisposables cancels pending fetches.
 */
package app.feed

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.feed.wall.WallEntry
import app.wall2.MembersListener
import app.wall2.MembersWidgetViewModel
import app.wall2.OpenMembersData
import app.wall2.toMembersList
import avatar.AvatarWidgetViewModel
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import injection.ServiceLocator
import ui.AnalyticsEvents
import ui.AnalyticsEvents.FeedLocation
import ui.AnalyticsEvents.FeedType2
import uk.co.valroro.disciple.core.kernel.logger.captureException
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.repository.groups.GroupsRepository
import uk.co.valroro.domain.members.list.MembersFragment
import wall.WallFeedController
import kotlin.LazyThreadSafetyMode.NONE

class GroupMembersViewModel(
    application: Application,
    private val feedController: WallFeedController,
    private val groupKey: String,
    private var group: Group?
) {

    /**
     * Resolved lazily without synchronisation; the first access happens in init through
     * updateGroup.
     */
    private val dependencies: GroupMembersDependencies by lazy(NONE) {
        ServiceLocator.get(application, GroupMembersDependencies::class.java)
    }

    private val disposables = CompositeDisposable()
    val groupNewMembersState: MutableLiveData<WallEntry> = MutableLiveData()
    val appNewMembersState: MutableLiveData<WallEntry> = MutableLiveData()
    /**
     * Emits the data of a view-all tap for the owner to open the full members list.
     */
    val memberSelectionSubject = PublishSubject.create<OpenMembersData>()

    /**
     * Shared by both widget view models, so analytics and routing are the same for the group card
     * and the app card.
     */
    private val membersListener = object : MembersListener {
        override fun onAvatarClick(avatarWidgetVm: AvatarWidgetViewModel) {
            // Reads the group at tap time, so it follows the latest updateGroup. Example: a group
            // with onefeed true gives ACTIVITY_FEED, while a null group or onefeed false gives
            // GROUP.
            val feedType = if (group?.onefeed == true) {
                FeedType2.ACTIVITY_FEED
            } else {
                FeedType2.GROUP
            }
            dependencies.feedTracker.trackListNewMembersAvatarClick(feedType, FeedLocation.FEED)
            feedController.bindButtonWidget(avatarWidgetVm)
        }

        override fun onMembersEvent(data: OpenMembersData) {
            val feedType = if (group?.onefeed == true) {
                FeedType2.ACTIVITY_FEED
            } else {
                FeedType2.GROUP
            }
            dependencies.feedTracker.trackListNewMembersViewAllClick(feedType, FeedLocation.FEED)
            memberSelectionSubject.onNext(data)
        }
    }

    /**
     * Two separate instances let the group card and the app card hold their own member data. Both
     * are built with the same groupKey.
     */
    private val groupMembersController = MembersWidgetViewModel(listener = membersListener, groupKey = groupKey)
    private val appMembersController = MembersWidgetViewModel(listener = membersListener, groupKey = groupKey)

    init {
        // Runs after the property initializers above, so the listener and both controllers already
        // exist when the fetches start.
        updateGroup(group)
    }

    fun clearDisposables() {
        disposables.clear()
    }

    fun updateGroup(group: Group?) {
        this.group = group
        // Each qualifying call starts a new fetch and adds it to disposables without cancelling
        // earlier ones; clearDisposables is the only way to cancel them.
        if (group?.highlightNewMembers == true) {
            val observable = dependencies.groupsRepository.getGroupNewMembers(groupKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            // On success with a non-empty list the card is posted; an empty list leaves the
            // LiveData as it was. On error the value is set to null after the failure is reported.
            disposables.add(
                observable.subscribeBy(
                    onSuccess = { data ->
                        val list = data.toMembersList(groupKey, MembersFragment.ListType.GROUP_NEW)
                        if (!list.isEmpty()) {
                            // totalCount comes from the response, so the card can show a total
                            // larger than the list it received.
                            groupMembersController.showNewGroupMembers(
                                groupKey = groupKey, data = list, memberCount = data.totalCount
                            )
                            // Wraps the same controller instance in a new entry, so repeated calls
                            // repost one shared widget model.
                            groupNewMembersState.value = WallEntry.MembersCardEntry(groupMembersController)
                        }
                    },
                    onError = { error ->
                        GroupMembersViewModel::class.captureException(
                            error, "groupsRepository.getGroupNewMembers($groupKey)"
                        )
                        groupNewMembersState.value = null
                    }
                )
            )
        }

        // Both the onefeed flag and the app feature flag are checked on every call, so either one
        // turning off stops new app-wide fetches but does not clear a card already posted.
        if (group?.onefeed == true && dependencies.appRepository.appFeatures().areNewMembersInActivityFeedEnabled()) {
            val observable = dependencies.groupsRepository.getAppNewMembers()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            disposables.add(
                observable.subscribeBy(
                    onSuccess = { data ->
                        val list = data.toMembersList(null, MembersFragment.ListType.APP_NEW)
                        if (!list.isEmpty()) {
                            // An empty list skips this call, leaving the previous app card in
                            // place.
                            appMembersController.showNewMembers(list, data.totalCount)
                            appNewMembersState.value = WallEntry.MembersCardEntry(appMembersController)
                        }
                    },
                    onError = { error ->
                        appNewMembersState.value = null
                        GroupMembersViewModel::class.captureException(error, "groupsRepository.getAppNewMembers()")
                    }
                )
            )
        }
    }

    interface GroupMembersDependencies {
        val groupsRepository: GroupsRepository
        val appRepository: AppRepository
        val feedTracker: AnalyticsEvents
    }
}
