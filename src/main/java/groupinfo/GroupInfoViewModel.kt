/*
 * Backs a group information screen: it loads one group, then its admin, new-member and member
 * lists, and it runs the join, leave and cancel-request actions. Every repository result is
 * observed on the Android main thread, so LiveData fields are set directly there. Every
 * subscription goes into one CompositeDisposable, which onCleared clears. Successful actions also
 * post a MemberEvent on the shared event bus. Two listener instances turn avatar and list clicks
 * from the member widgets into Event values, and the admin one records analytics first.
 */
package groupinfo

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import avatar.AvatarWidgetViewModel
import io.reactivex.disposables.CompositeDisposable
import app.core.data.SingleUseEvent as Event
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import uk.co.valroro.disciple.core.kernel.eventbus.DiscipleEventBus
import uk.co.valroro.disciple.core.kernel.eventbus.InAppEvent
import uk.co.valroro.disciple.core.kernel.eventbus.MembersEventsType
import uk.co.valroro.disciple.core.kernel.logger.captureException
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.MembershipType
import uk.co.valroro.disciple.core.kernel.model.value.UserMembership
import uk.co.valroro.disciple.core.repository.groups.FriendsWithTotalCount
import uk.co.valroro.disciple.core.repository.groups.GroupsRepository
import uk.co.valroro.disciple.core.repository.members.MembersRepository
import uk.co.valroro.domain.members.list.MembersFragment
import ui.AnalyticsEvents
import app.wall2.MembersListener
import app.wall2.MembersWidgetViewModel
import app.wall2.OpenMembersData
import app.wall2.toMembersList

class GroupInfoViewModel(
    private val membersRepository: MembersRepository,
    private val groupsRepository: GroupsRepository,
    private val postTracker: AnalyticsEvents,
    private val discipleEventBus: DiscipleEventBus
):ViewModel(){

    /**
     * Every subscription, including the group reload started inside leaveGroup, is added here, so
     * clearing it stops all pending callbacks at once.
     */
    private val disposables = CompositeDisposable()
    val groupInfo = MutableLiveData<Group>()
    val cancelledMembershipKey = MutableLiveData<String>()
    val joinedGroup = MutableLiveData<Group>()
    val leftGroup = MutableLiveData<String>()
    /**
     * Set only to true, by setLoadFailed; nothing here resets it to false.
     */
    val loadFailed = MutableLiveData<Boolean>()
    /**
     * Each of the three page fields gets a newly built widget view model. It is set only when the
     * fetched list is non-empty, so an empty result leaves the previous value in place.
     */
    val adminsPage = MutableLiveData<MembersWidgetViewModel>()
    val newMembersPage = MutableLiveData<MembersWidgetViewModel>()
    val membersPage = MutableLiveData<MembersWidgetViewModel>()
    /**
     * Carries the user id from avatar clicks in either widget; clicks whose userId is null never
     * reach it.
     */
    val avatarEvents = MutableLiveData<Event<String>>()
    /**
     * Admin-widget list events land here, while the member and new-member widgets use
     * memberProfileEvents.
     */
    val profileEvents = MutableLiveData<Event<OpenMembersData>>()
    val memberProfileEvents = MutableLiveData<Event<OpenMembersData>>()
    /**
     * The admin widget gets this listener. The members and new-members widgets share one
     * memberAvatarListener instance.
     */
    private val groupAvatarListener = GroupAvatarListener()
    private val memberAvatarListener = MemberAvatarListener()


    /**
     * The repository call's first handler, onError, marks the request failed. The second publishes the
     * cancelled key and broadcasts a CANCEL event so other screens can update.
     */
    fun cancelMembershipRequest(groupKey: String) {
        membersRepository.cancelMembershipRequest(groupKey)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy({ setLoadFailed() }, {
                    cancelledMembershipKey.value = groupKey
                    discipleEventBus.postEvent(InAppEvent.MemberEvent(MembersEventsType.CANCEL, groupKey))
                })
                .addTo(disposables)
    }

    /**
     * On success it publishes the Group returned by the repository, not the key, and then posts a
     * JOIN event for that key. Errors only set loadFailed.
     */
    fun joinGroup(groupKey: String) {
        membersRepository.joinGroup(groupKey, "")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy({ setLoadFailed() }, {
                    joinedGroup.value = it
                    discipleEventBus.postEvent(InAppEvent.MemberEvent(MembersEventsType.JOIN, groupKey))
                })
                .addTo(disposables)
    }

    fun leaveGroup(groupKey: String) {
        membersRepository.leaveGroup(groupKey)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy({ setLoadFailed() }, {
                    // The cached groups are cleared before the reload starts. The reload's
                    // disposable joins the same container, so onCleared also cancels it.
                    groupsRepository.clearGroups()
                    groupsRepository.loadAllGroups().addTo(disposables)
                    discipleEventBus.postEvent(InAppEvent.MemberEvent(MembersEventsType.LEAVE, groupKey))
                    leftGroup.value = groupKey
                    discipleEventBus.postEvent(InAppEvent.MemberEvent(MembersEventsType.LEAVE, groupKey))
                })
                .addTo(disposables)
    }

    /**
     * Returns at once unless the group asks for admins to be highlighted. The key is then
     * required: a null key throws at the !! before any request is made. Fetching runs on the io
     * scheduler.
     */
    private fun loadAdmins(group: Group) {
        if (!group.highlightAdmins) return
        val keyVal = group.key!!
        groupsRepository.getGroupAdminMembers(keyVal)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(AdminsErrorLogger) { friendsWithTotalCount: FriendsWithTotalCount ->
                val data = friendsWithTotalCount.toMembersList(keyVal, MembersFragment.ListType.ADMINS)
                // An empty admin list publishes nothing, so the screen shows no admin page rather
                // than an empty one.
                if (data.isNotEmpty()) {
                    // Uses groupAvatarListener, so clicks in this widget are tracked as admin-list
                    // clicks.
                    val vm = MembersWidgetViewModel(listener = groupAvatarListener, groupKey = keyVal)
                    vm.showAdmins(keyVal, data, friendsWithTotalCount.totalCount)
                    adminsPage.value = vm
                }
            }
            .addTo(disposables)
    }

    /**
     * The three list loads start only after the group itself arrives, because each needs its flags
     * and key. On failure only loadFailed is set.
     */
    fun loadGroup(groupKey: String) {
        groupsRepository.getGroup(groupKey)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = { setLoadFailed() }) {
                groupInfo.value = it
                loadAdmins(it)
                loadNewMembers(it)
                loadMembers(it)
            }
            .addTo(disposables)
    }

    /**
     * Members are hidden only for a PRIVATE group that the user has not joined. For example, a
     * private group with a non-MEMBER status returns here. A group of any other membership type
     * loads its members whatever the user's status.
     */
    private fun loadMembers(group: Group) {
        if (group.membershipType == MembershipType.PRIVATE &&
            group.membershipStatus != UserMembership.MEMBER) {
            return
        }
        val groupKey = group.key!!
        groupsRepository.getGroupMembers(groupKey)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(GroupAdminMembersErrorLogger) { friendsWithTotalCount: FriendsWithTotalCount ->
                val data = friendsWithTotalCount.toMembersList(groupKey, MembersFragment.ListType.GROUP)
                if (data.isNotEmpty()) {
                    val vm = MembersWidgetViewModel(listener = memberAvatarListener, groupKey = groupKey)
                    vm.showCommunityMembers(groupKey, data, friendsWithTotalCount.totalCount)
                    membersPage.value = vm
                }
            }
            .addTo(disposables)
    }

    /**
     * Gated by highlightNewMembers, as loadAdmins is gated by highlightAdmins. It builds the list
     * with the GROUP_NEW type and hands clicks to the shared member listener.
     */
    private fun loadNewMembers(group: Group) {
        if (!group.highlightNewMembers) return
        val keyVal = group.key!!
        groupsRepository.getGroupNewMembers(keyVal)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(NewMembersErrorLogger) { friendsWithTotalCount: FriendsWithTotalCount ->
                    val data = friendsWithTotalCount.toMembersList(keyVal, MembersFragment.ListType.GROUP_NEW)
                    if (data.isNotEmpty()) {
                        val vm = MembersWidgetViewModel(listener = memberAvatarListener, groupKey = keyVal)
                        vm.showNewGroupMembers(keyVal, data, friendsWithTotalCount.totalCount)
                        newMembersPage.value = vm
                    }
                }
                .addTo(disposables)
    }

    private fun setLoadFailed() {
        loadFailed.value = true
    }

    /**
     * Clearing disposes every subscription, so no success or error handler writes to LiveData
     * after the view model is gone.
     */
    override fun onCleared() {
        disposables.clear()
    }

    private inner class MemberAvatarListener : MembersListener {
        override fun onAvatarClick(avatarWidgetVm: AvatarWidgetViewModel) {
            // A click on an avatar without a user id is dropped silently.
            val key = avatarWidgetVm.userId ?: return
            avatarEvents.value = Event(key)
        }

        override fun onMembersEvent(data: OpenMembersData) {
            memberProfileEvents.value = Event(data)
        }
    }

    private inner class GroupAvatarListener: MembersListener {
        override fun onAvatarClick(avatarWidgetVm: AvatarWidgetViewModel) {
            // Tracking happens before the null check, so an admin-avatar click is recorded even
            // when it has no user id.
            postTracker.trackListGroupAdminAvatarClick(AnalyticsEvents.FeedType2.GROUP, AnalyticsEvents.FeedLocation.MORE_INFO)
            val key = avatarWidgetVm.userId ?: return
            avatarEvents.value = Event(key)
        }

        override fun onMembersEvent(data: OpenMembersData) {
            postTracker.trackListGroupAdminViewAllClick(AnalyticsEvents.FeedType2.GROUP, AnalyticsEvents.FeedLocation.MORE_INFO)
            profileEvents.value = Event(data)
        }
    }

    /**
     * Each error logger is a singleton function object passed as the onError handler. It reports
     * the throwable through captureException with a fixed call-site label and publishes nothing to
     * the UI.
     */
    private object AdminsErrorLogger : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            captureException(GroupInfoViewModel::class, throwable, "GroupInfoViewModel#loadAdmins")
        }
    }

    /**
     * Passed as the error handler of loadMembers.
     */
    private object GroupAdminMembersErrorLogger : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            captureException(GroupInfoViewModel::class, throwable, "GroupInfoViewModel#getGroupAdminMembers")
        }
    }

    private object NewMembersErrorLogger : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            captureException(GroupInfoViewModel::class, throwable, "GroupInfoViewModel#loadGroupNewMembers")
        }
    }

    companion object {
    }

}
