/*
 * GroupWallViewModel drives one group's wall. It resolves a Group, passes it to several
 * sub-view-models (posts, invite, members, digest email, groups, header, membership request) and
 * merges their LiveData into one list of wall entries. Control usually starts at onRefresh, which
 * subscribes to event streams and, if no posts are held yet, calls loadInitialContent; that either
 * loads scheduled posts or finds the group and calls setGroup. The mutable group, sortType and
 * filterItem are shared by the sort listener, the event handlers and the logging helpers.
 * Subscriptions made here go into requestTrash.trash, which onCleared empties along with the
 * sub-view-models' disposables.
 */
package app.feed

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.confirmation.ConfirmedEmailViewModel
import app.feed.wall.WallEntry
import app.feed.wall.insertLatestIntoList
import app.wall.model.NewPostData
import dagger.hilt.android.EntryPointAccessors
import events.EventBus
import events.RefreshPostEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.PublishSubject
import app.core.data.MutableEventLiveData
import app.wall3.HottestLatestListener
import app.wall3.HottestLatestViewModel
import app.wall3.SortOrder
import uk.co.valroro.disciple.core.kernel.eventbus.DiscipleEventBus
import uk.co.valroro.disciple.core.kernel.eventbus.InAppEvent
import uk.co.valroro.disciple.core.kernel.logger.captureException
import uk.co.valroro.disciple.core.kernel.messages.MessagePipe
import uk.co.valroro.disciple.core.kernel.messages.onError
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.model.value.MembershipType
import uk.co.valroro.disciple.core.kernel.model.value.UserMembership
import uk.co.valroro.disciple.core.kernel.model.value.UserRole
import uk.co.valroro.disciple.core.kernel.trash.RequestTrash
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.groups.GroupsRepository
import uk.co.valroro.disciple.core.repository.groups.model.entity.GroupMembershipRequestsResponse
import uk.co.valroro.disciple.core.repository.posts.model.value.SortType
import uk.co.valroro.disciple.core.repository.subscription.SubscriptionRepository
import uk.co.valroro.feature.analytics.FeedType
import wall.WallFeedController

/**
 * A Group may be supplied up front; while it is null, loadInitialContent builds or fetches one
 * from groupKey. onefeedOverride makes the composer and the post events behave as on a one-feed
 * group, whatever the group says.
 */
open class GroupWallViewModel(
    private val application: Application,
    private val wallType: WallType,
    open val feedController: WallFeedController,
    open val postsSubVM: GroupFeedViewModel2,
    open val membersCardSubVM: GroupMembersViewModel,
    open val digestEmailCardSubVM: MarketingViewModel,
    open val groupsCardSubVM: GroupFeedViewModel,
    open val actionbarSubVM: GroupHeaderViewModel,
    open val inviteCardSubVM: InviteCardViewModel,
    open val groupHeaderSubVm: GroupInfoViewModel,
    open val groupRequestMembershipSubVm: GroupHeaderWallViewModel,
    open val messagePipe: MessagePipe,
    private val requestTrash: RequestTrash,
    private val groupKey: String,
    private val onefeedOverride: Boolean,
    private var group: Group?
) : ViewModel() {

    /**
     * Hilt entry point read from the application component. It supplies the repositories and event
     * bus this class does not take through its constructor.
     */
    interface Dependencies {
        val eventBus: DiscipleEventBus
        val accountRepository: AccountRepository
        fun groupsRepository(): GroupsRepository
        val subscriptionRepository: SubscriptionRepository
        fun getDigestRepository(): ConfirmedEmailViewModel

    }

    /**
     * Resolved once, on first use, without locking.
     */
    private val dependencies: Dependencies by lazy(LazyThreadSafetyMode.NONE) {
        EntryPointAccessors.fromApplication(application, Dependencies::class.java)
    }


    /**
     * Starts as HOTTEST. setGroup drops it to RECENT for groups with the hottest filter off, and
     * the sort listener sets it from the user's choice.
     */
    var sortType = SortType.HOTTEST
        private set
    /**
     * Despite the name, setGroup posts here whether the current account may post on this wall
     * (never for hashtag keys). init sets it to false first.
     */
    val loadingState = MutableLiveData<Boolean>()
    val errorLiveData = MutableLiveData<BasicError>()
    val membershipRequests = MutableLiveData<GroupMembershipRequestsResponse>()
    /**
     * Emits 0 whenever the sort filter changes, so the list goes back to the top.
     */
    val scrollPosition = PublishSubject.create<Int>()
    val refreshSubject = PublishSubject.create<Unit>()
    private val composerRequestRelay = MutableEventLiveData<NewPostData>()
    val composerRequest: LiveData<NewPostData> = composerRequestRelay
    /**
     * setGroup emits (group, false) when the user is not a member or has only requested to join.
     * emitGroupInfo emits (group, true).
     */
    val membershipChanges: PublishSubject<Pair<Group, Boolean>> = PublishSubject.create()
    val groupKeyRelay: PublishSubject<String> = PublishSubject.create()

    /**
     * Holds the hottest/latest filter card. updateFilters creates it once and clears it to null
     * for a group without a key.
     */
    private val filterItem = MutableLiveData<WallEntry?>()

    // Posts with the side cards inserted at fixed positions
    open val filterItems: LiveData<List<WallEntry>> =
        postsSubVM.getPostsLiveData()
            .insertLatestIntoList(inviteCardSubVM.viewState, 5)
            .insertLatestIntoList(membersCardSubVM.groupNewMembersState, 2)
            .insertLatestIntoList(membersCardSubVM.appNewMembersState, 2)
            .insertLatestIntoList(digestEmailCardSubVM.groupStateLiveData, 1)
            .insertLatestIntoList(groupsCardSubVM.viewState, 0)
            .insertLatestIntoList(filterItem, 0)
            .insertLatestIntoList(groupRequestMembershipSubVm.stateLiveData, 0)
            .insertLatestIntoList(groupHeaderSubVm.infoLiveData, 0)

    /**
     * Callbacks from the hottest/latest filter card, wired in updateFilters.
     */
    private val sortListener = object : HottestLatestListener {
        override fun onSchedulePostsClick() {
            refreshSubject.onNext(Unit)
        }

        // Maps the card's choice to a repository sort type. For example LATEST becomes RECENT, the
        // list scrolls to 0, and page 0 of the loaded group is fetched again. Nothing reloads
        // while group is null.
        override fun onFilterChanged(filter: SortOrder) {
            sortType = when (filter) {
                SortOrder.HOTTEST -> SortType.HOTTEST
                SortOrder.LATEST -> SortType.RECENT
            }
            scrollPosition.onNext(0)
            group?.let {
                // The reload starts at offset 0, as in setGroup.
                postsSubVM.loadGroupPosts(sortType, page = 0, group = it)
            }
        }
    }

    /**
     * Each read goes through the entry point to the digest repository's event stream.
     */
    val statusLiveData get() = dependencies.getDigestRepository().events

    /**
     * Stays false until a group is set.
     */
    val isOnefeed get() = group?.onefeed ?: false

    /**
     * hashtag only for a loaded hashtag group. An unknown group counts as a normal group feed.
     */
    val feedType
        get() = group?.let { if (it.isHashtagGroup()) FeedType.hashtag else FeedType.group }
                ?: FeedType.group

    /**
     * index is a position in the merged list, so it may point at a card rather than a post.
     * Indices past the end are ignored: with 3 items, index 3 logs nothing. Nothing is logged
     * until a group with a key is loaded.
     */
    fun logVisiblePostEvent(index: Int, logEvent: (id: String, feedType: FeedType, groupName: String) -> Unit) {
        if (index < feedItems.size) {
            val entry = feedItems[index]
            if (groupKeyOrEmpty.isNotEmpty()) logEvent(entry.id, feedType, groupKeyOrEmpty)
        }
    }

    /**
     * Disposes each sub-view-model's subscriptions and then everything collected in requestTrash,
     * including the filter card's subscriptions.
     */
    override fun onCleared() {
        membersCardSubVM.clearDisposables()
        postsSubVM.disposables.clear()
        groupsCardSubVM.disposables.clear()
        requestTrash.clearTrash()
        actionbarSubVM.clearDisposables()
    }

    /**
     * Snapshot of the merged list; empty before its first emission.
     */
    val feedItems: List<WallEntry> get() = filterItems.value ?: emptyList()


    init {
        loadingState.value = false
    }

    /**
     * Fetches the group by key and handles the result on the main thread. On success it applies
     * the group (setGroup), then fills the header. Errors go to onError with the message pipe's
     * message.
     */
    fun loadGroup() {
        dependencies.groupsRepository().getGroup(groupKey)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                    onError = { onError(messagePipe.getMessage(), it) },
                    onSuccess = { group ->
                        setGroup(group)
                        bindGroupHeader(group)
                    }
            )
            .addTo(requestTrash.trash)
    }

    /**
     * Only users with a confirmed email get a composer request. For everyone else the digest
     * repository posts an empty event instead. isOneFeed is true if the group is one-feed or the
     * override is set.
     */
    fun emitComposerRequest() {
        if (dependencies.getDigestRepository().isEmailConfirmed()) {
            composerRequestRelay.setValue(NewPostData(
                groupKey,
                isOneFeed = group?.onefeed == true || onefeedOverride
            ))
        } else {
            dependencies.getDigestRepository().postEmptyEvent()
        }
    }

    /**
     * Member events for this group reload membership requests. New or deleted posts refresh the
     * feed when the wall is one-feed (by override or group flag) or the event matches this group's
     * key.
     */
    fun observeInAppEvents() {
        dependencies.eventBus.event
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                    { event ->
                        when (event) {
                            is InAppEvent.MemberEvent -> if (event.matchesGroup(groupKeyOrEmpty)) fetchMembershipRequests()
                            is InAppEvent.NewPost     -> if (onefeedOverride || isOnefeed || event.matchesGroup(groupKeyOrEmpty)) refreshFeed()
                            is InAppEvent.DeletePost  -> if (onefeedOverride || isOnefeed || event.matchesGroup(groupKeyOrEmpty)) refreshFeed()
                            else -> {}
                        }
                    },
                    EventBusErrorHandler
            )
            .addTo(requestTrash.trash)
    }


    /**
     * Runs only for a loaded private group whose user is an admin. There is no observeOn, so
     * results are posted with postValue, which works from any thread.
     */
    fun fetchMembershipRequests() {
        group.takeIf {
            it?.membershipType == MembershipType.PRIVATE && it?.userRole == UserRole.ADMIN
        }?.let {
            dependencies.groupsRepository()
                    .getMembershipRequests(groupKey)
                    .subscribeBy(
                            onError = { errorLiveData.postValue(BasicError(it)) },
                            onSuccess = { membershipRequests.postValue(it) }
                    ).addTo(requestTrash.trash)
        }
    }

    /**
     * Reports event-bus stream errors with a tag naming the source.
     */
    object EventBusErrorHandler : Function1<Throwable, Unit> {
        override fun invoke(it: Throwable) = GroupWallViewModel::class.captureException(it, "discipleEventBus.event")
    }

    /**
     * Each value from the controller's stream is passed to postsSubVM.removePost.
     */
    fun observePostIds() {
        feedController.getGroupNameStream()
                .subscribe(
                    { postsSubVM.removePost(it) },
                    PostDeletedErrorHandler
                )
                .addTo(requestTrash.trash)
    }

    object PostDeletedErrorHandler : Function1<Throwable, Unit> {
        override fun invoke(it: Throwable) = GroupWallViewModel::class.captureException(it, "feedController.postDeleted")
    }

    /**
     * Each RefreshPostEvent reloads just that post by its id.
     */
    fun observePostRefresh() {
        EventBus
                .eventsOfType(RefreshPostEvent::class.java)
                .subscribe({
                    postsSubVM.loadSinglePost(it.post.id)
                }, RefreshPostErrorHandler)
                .addTo(requestTrash.trash)
    }

    object RefreshPostErrorHandler : Function1<Throwable, Unit> {
        override fun invoke(it: Throwable) = GroupWallViewModel::class.captureException(it, "RxBus.listen(RxEvent.RefreshPost)")
    }

    /**
     * Each subscription state on the main thread is pushed to the posts so their flags update.
     */
    fun observeSubscriptionState() {
        dependencies.subscriptionRepository.subscriptionState.observeOn(AndroidSchedulers.mainThread()).subscribe(
                { postsSubVM.updatePostsFlag(it) },
                SubscriptionErrorHandler
        ).addTo(requestTrash.trash)
    }

    object SubscriptionErrorHandler : Function1<Throwable, Unit> {
        override fun invoke(it: Throwable) = GroupWallViewModel::class.captureException(it, "subscriptionRepository.subscriptionState")
    }

    /**
     * Subscribes to events on every call. Content loads only while the posts list is empty, so a
     * refresh with posts present keeps them.
     */
    open fun onRefresh() {
        observeEvents()
        if (postsSubVM.postsList.isEmpty()) {
            loadInitialContent()
        }
    }

    /**
     * Emits nothing for hashtag keys, for a group not yet loaded, or for groups that cannot show
     * info.
     */
    fun emitGroupInfo() {
        // Local copy so the null check smart-casts.
        val group = group
        if (Group.isHashTagGroup(groupKey)) return
        if (group == null || !group.canShowGroupInfo()) return
        membershipChanges.onNext(group to true)
    }

    fun emitGroupKey() {
        groupKeyRelay.onNext(groupKey)
    }

    /**
     * Empty both before a group loads and when the group has no key.
     */
    val groupKeyOrEmpty: String get() = group?.key ?: ""

    /**
     * Always stores the group and checks membership requests. Non-members and pending requesters
     * only get a membershipChanges signal. Members get the post permission, filters, posts and
     * every side card set up for this group.
     */
    fun setGroup(group: Group) {
        this.group = group
        fetchMembershipRequests()
        val account = dependencies.accountRepository.latestUserInstance()
        if (group.membershipStatus in listOf(UserMembership.NOT_MEMBER, UserMembership.REQUESTED)) {
            membershipChanges.onNext(group to false)
        } else {
            loadingState.postValue((account?.canPostOnWall(group) ?: false) && !Group.isHashTagGroup(groupKey))
            updateFilters(group)
            // For example, with HOTTEST selected on a group whose hottest filter is off, page 0
            // loads sorted RECENT. An existing RECENT choice is kept.
            if (!group.hottestFilterEnabled && sortType == SortType.HOTTEST) sortType = SortType.RECENT
            postsSubVM.loadGroupPosts(sortType, page = 0, group = group)
            inviteCardSubVM.showInviteCardIfNeeded(group)
            actionbarSubVM.updateGroupState(group)
            digestEmailCardSubVM.setGroup(group)
            membersCardSubVM.updateGroup(group)
        }
    }

    fun bindGroupHeader(group: Group) {
        groupHeaderSubVm.showGroupInfo(group)
    }

    /**
     * Each call adds new subscriptions for these streams.
     */
    fun observeEvents() {
        postsSubVM.subscribeToFeed()
        observeInAppEvents()
        observePostIds()
        observePostRefresh()
        observeSubscriptionState()
    }

    /**
     * Reloads the wall itself, then the groups card and the digest email status.
     */
    open fun refreshFeed() {
        loadInitialContent()
        groupsCardSubVM.reloadAllGroups()
        digestEmailCardSubVM.checkDigestEmailStatus()
    }

    /**
     * Scheduled walls skip group resolution entirely. Otherwise a hashtag key builds its group
     * locally with no network call, and any other missing group is fetched by loadGroup.
     */
    fun loadInitialContent() {
        when (wallType) {
            WallType.SCHEDULED -> {
                postsSubVM.loadScheduledPosts()
                actionbarSubVM.showScheduledPosts()
            }
            else               ->
                if (group == null) {
                    if (Group.isHashTagGroup(groupKey)) setGroup(Group.createHashTagGroup(groupKey))
                    else loadGroup()
                } else {
                    // Re-read with !! because group is a mutable property and cannot be
                    // smart-cast.
                    setGroup(group!!)
                }
        }
    }

    /**
     * Builds the filter card only the first time; later groups keep the existing card and its
     * scheduled-posts flag. It shares requestTrash.trash, so its subscriptions end in onCleared.
     */
    private fun updateFilters(group: Group) {
        if (group.key == null) {
            filterItem.postValue(null)
        } else if (filterItem.value == null) {
            val filter = HottestLatestViewModel(application = application, listener = sortListener, compositeDisposable = requestTrash.trash)
            filter.scheduledPostsAvailable.postValue(group.hottestFilterEnabled)
            filterItem.postValue(WallEntry.HottestLatestWallEntry(filter))
        }
    }
}
