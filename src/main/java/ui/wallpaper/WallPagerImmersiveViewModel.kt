/*
 * Drives an immersive wall screen for one group or one hashtag. It works out which group to show,
 * publishes action-bar state, posting permission and the hottest-filter flag through LiveData, and
 * starts post loading in the posts repository. Loaded posts do not come back from those calls;
 * they arrive through the repository's list stream, which observePosts subscribes to from init and
 * turns into rows of WallItem. Each shouldRefresh emission runs loadGroup, which leads to
 * showGroup and then loadPosts. Every subscription goes into disposables, which onCleared clears.
 */
package ui.wallpaper

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.Callable
import timber.log.Timber
import actionbar.FollowState.FollowMode as FollowState
import actionbar.ActionBarSettings
import uk.co.valroro.actionbar.LeftIconMode
import app.feed.immersive.WallItem
import app.feed.immersive.WallItemFactory
import app.theme.ColorRole
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.getOrThrow
import uk.co.valroro.disciple.core.kernel.logger.captureException
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.model.value.MembershipType
import uk.co.valroro.disciple.core.kernel.model.value.UserMembership
import uk.co.valroro.disciple.core.kernel.model.value.UserRole
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.groups.GroupsRepository
import uk.co.valroro.disciple.core.repository.groups.model.entity.GroupMembershipRequestsResponse
import uk.co.valroro.disciple.core.repository.hashtags.HashtagsRepository
import uk.co.valroro.disciple.core.repository.hashtags.model.HashtagItem
import uk.co.valroro.disciple.core.repository.posts.PostsRepository
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post
import uk.co.valroro.disciple.core.repository.posts.model.value.SortType

class WallPagerImmersiveViewModel(
    private val application: Application,
    private val accountRepository: AccountRepository,
    private val hashtagsRepository: HashtagsRepository,
    private val postsRepository: PostsRepository,
    private val groupsRepository: GroupsRepository,
    private val verticalPostFactory: WallItemFactory
) : ViewModel() {

    /**
     * A key containing "#" marks a hashtag group. When it is null, requestGroup and
     * loadMembershipRequests return without making a request.
     */
    var groupKey: String? = null
    /**
     * Once set, loadGroup reuses it instead of fetching. loadPosts force-unwraps it, so it must be
     * non-null before any call to loadPosts.
     */
    var group: Group? = null

    /**
     * clear() in onCleared disposes the current subscriptions but leaves the container usable for
     * later additions.
     */
    var disposables = CompositeDisposable()

    /**
     * Filled only for private groups where the user's role is ADMIN; see showGroup.
     */
    private val membershipRequestsLiveData = MutableLiveData<GroupMembershipRequestsResponse>()
    val errors = MutableLiveData<BasicError>()
    private val groupLiveData = MutableLiveData<Group>()
    private val canPostLiveData = MutableLiveData<Boolean>()
    private val hottestFilterLiveData = MutableLiveData<Boolean>()
    private val viewStateLiveData = MutableLiveData<ActionBarSettings>()

    /**
     * Stores the sort from the last loadPosts call. showGroup can change it from HOTTEST to
     * RECENT, and that change stays for later loads.
     */
    var sortType: SortType = SortType.HOTTEST
    /**
     * Each inner list holds the items that verticalPostFactory built from one Post, kept in the
     * repository's list order.
     */
    val posts = MutableLiveData<List<List<WallItem>>>()

    /**
     * The first group load only starts when shouldRefresh emits, because loadGroup has no other
     * caller. requestGroup is public and can also be called directly.
     */
    init {
        observePosts()
        postsRepository.listError()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = ObservePostUpdatesErrorLoggerLambda,
                onNext = { errors.value = it }
            ).addTo(disposables)
        postsRepository.shouldRefresh().observeOn(AndroidSchedulers.mainThread()).subscribeBy(
            onError = ShouldRefreshErrorLoggerLambda,
            onNext = { loadGroup() }
        ).addTo(disposables)
    }

    /**
     * For example, "#travel" gives true, "sports" gives false, and a null key gives false.
     */
    private fun isHashtagGroup() = groupKey?.contains("#") ?: false
    private fun isOnefeedGroup() = group?.onefeed ?: false

    fun getPostTextColor(): Int {
        return ColorRole.POST_TEXT.colorInt(application)
    }

    private fun loadGroup() {
        // Runs on every refresh, whichever branch follows; only its disposable is kept here.
        groupsRepository.loadAllGroups().addTo(disposables)
        when {
            group != null -> showGroup(group!!)
            // The synthetic group is public, so showGroup skips membership requests for it. Its
            // hottest filter is off, so a HOTTEST sort is switched to RECENT.
            isHashtagGroup() -> showGroup(
                Group(
                    key = groupKey,
                    name = groupKey,
                    membershipType = MembershipType.PUBLIC,
                    onefeed = false,
                    membershipStatus = UserMembership.MEMBER,
                    hottestFilterEnabled = false
                )
            )
            else -> {
                requestGroup()
            }
        }
    }

    /**
     * Chooses one of three repository queries. offset reaches the repository only as batchSize for
     * ordinary walls; hashtag and onefeed queries ignore both offset and sortType, although
     * sortType is still stored.
     */
    fun loadPosts(sortType: SortType, offset: Int = 0) {
        this.sortType = sortType
        val disposable: Disposable
        if (isHashtagGroup()) {
            disposable = postsRepository.getPostsWithHashtag(
                text = group!!.key!!,
                /**
                 * for hashtags,
                 * text link color is common text color
                 */
                tagColor = getPostTextColor()
            )
        } else {
            // Precondition: showGroup or a caller must already have set group.
            val group = this.group!!
            when {
                group.onefeed -> disposable = postsRepository.getOneFeed(
                    tagColor = getPostTextColor()
                )
                else -> disposable = postsRepository.getWallPosts(
                    wall = group.key!!,
                    sortType = sortType,
                    assetType = "",
                    tagColor = getPostTextColor(),
                    batchSize = offset
                )
            }
        }
        disposables.add(disposable)
    }

    /**
     * Continues whichever query loadPosts last started. New items reach posts through
     * observePosts, not through this call.
     */
    fun loadNextPage() {
        postsRepository.nextPage(getPostTextColor()).addTo(disposables)
    }

    fun hasNextPage() = postsRepository.hasNextPage()

    private fun observePosts() {
        // The filter and ofType together pass only Ready lists. mapNotNull drops any list entry
        // that is not a Post. cache keeps the emitted values for any later subscriber, but only
        // one subscription is made here.
        val postsObservable = postsRepository.listData()
            .filter(EndlessListReadyFilter)
            .ofType(EndlessList.Ready::class.java)
            .map { endless ->
                endless.list.mapNotNull { item -> (item as? Post)?.let { verticalPostFactory.buildItems(it) } }
            }
            .cache()
            .observeOn(AndroidSchedulers.mainThread())
        postsObservable
            .subscribeBy(
                onError = ObservePostUpdatesErrorLoggerLambda,
                onNext = { posts.value = it }
            ).addTo(disposables)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    /**
     * On failure the error is logged and posted to errors, and group stays unchanged.
     */
    fun requestGroup() {
        val key = groupKey ?: return
        groupsRepository.getGroup(key).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
            onError = {
                Timber.e(it, "Failed to requestGroup")
                errors.value = BasicError(it)
            },
            onSuccess = { group: Group -> showGroup(group) }
        ).addTo(disposables)
    }

    /**
     * Order matters: group is set first, so the isHashtagGroup and isOnefeedGroup checks and
     * loadPosts below all see the new group.
     */
    private fun showGroup(group: Group) {
        this.group = group

        if (group.membershipType == MembershipType.PRIVATE && this.group?.userRole == UserRole.ADMIN) {
            loadMembershipRequests()
        }

        val account = accountRepository.latestUserInstance()

        // Users who are not members, or whose request is still pending, get only groupLiveData. No
        // posts, permission, filter flag or action bar are published for them.
        if (group.membershipStatus == UserMembership.NOT_MEMBER || group.membershipStatus == UserMembership.REQUESTED) {
            groupLiveData.value = group
            return
        }

        // A null account gives false. Hashtag groups never allow posting, whatever the account
        // permits.
        val canPost = account?.canPostOnWall(group) == true && !isHashtagGroup()
        canPostLiveData.value = canPost
        hottestFilterLiveData.value = group.hottestFilterEnabled

        // check if filter exists
        if (!group.hottestFilterEnabled && sortType == SortType.HOTTEST) {
            // Example: filter off with HOTTEST selected gives RECENT; filter off with RECENT
            // selected keeps RECENT; filter on leaves the sort as it is.
            sortType = SortType.RECENT
        }

        // Uses offset 0, the default, so the wall restarts from its first batch.
        loadPosts(sortType)

        if (isHashtagGroup()) {
            // hashtag groups use the group key as their title
            viewStateLiveData.value = ActionBarSettings.TitledMode(groupKey, FollowState.NONE)
            // The NONE state set just above is shown until this replaces it with FOLLOW or
            // UNFOLLOW.
            loadFollowedHashtags()
        } else {
            val title = group.name ?: ""
            // Onefeed groups hide the info action and use the image header.
            val showInfo = group.canShowGroupInfo() && !isOnefeedGroup()
            val leftIcon = LeftIconMode.NONE
            val useImage = isOnefeedGroup()

            viewStateLiveData.value = ActionBarSettings.ImageHeader(title, showInfo, leftIcon, useImage)
        }
    }

    /**
     * Unlike requestGroup, a failure here goes to errors without a Timber log.
     */
    private fun loadMembershipRequests() {
        val key = groupKey ?: return
        groupsRepository.getMembershipRequests(key)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    errors.value = BasicError(it)
                },
                onSuccess = {
                    membershipRequestsLiveData.value = it
                }
            ).addTo(disposables)
    }

    /**
     * flatMap turns an Either that holds an error into onError. That ends this subscription after
     * logging, and the title keeps its NONE follow state.
     */
    private fun loadFollowedHashtags() {
        hashtagsRepository.getFollowedHashtags()
            .flatMap { it -> HashtagsEitherMapper(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = FollowingHashtagsErrorLoggerLambda,
                onNext = { hashtags ->
                    if (isHashtagGroup()) {
                        // The match is exact string equality, so an item's text must equal
                        // groupKey including the "#".
                        val isFollowing = hashtags.any { it -> it.text == groupKey }
                        viewStateLiveData.value = ActionBarSettings.TitledMode(
                            groupKey,
                            if (isFollowing) FollowState.UNFOLLOW else FollowState.FOLLOW
                        )
                    }
                }
            ).addTo(disposables)
    }

    companion object {
        /**
         * The callbacks are named function objects. Each one reports to captureException with a
         * label for the stream that failed.
         */
        private object ShouldRefreshErrorLoggerLambda : Function1<Throwable, Unit> {
            override fun invoke(p1: Throwable) {
                captureException(
                    WallPagerImmersiveViewModel::class,
                    p1,
                    "WallPagerImmersiveVM#shouldRefresh"
                )
            }
        }

        private object ObservePostUpdatesErrorLoggerLambda : Function1<Throwable, Unit> {
            override fun invoke(p1: Throwable) {
                captureException(
                    WallPagerImmersiveViewModel::class,
                    p1,
                    "WallPagerImmersiveVM#observePostUpdates"
                )
            }
        }

        /**
         * Used before ofType in observePosts, so only Ready lists move on to the cast.
         */
        private object EndlessListReadyFilter : Function1<EndlessList<Post>, Boolean> {
            override fun invoke(p1: EndlessList<Post>): Boolean {
                return p1 is EndlessList.Ready
            }
        }

        // unwraps the either, throwing its error when it holds one
        private class EitherCallable<V>(private val either: Either<BasicError, V>) :
            Callable<V> {
            override fun call(): V {
                return either.getOrThrow()
            }
        }

        private object HashtagsEitherMapper :
            kotlin.jvm.functions.Function1<Either<BasicError, List<HashtagItem>>, Observable<List<HashtagItem>>> {
            override fun invoke(p1: Either<BasicError, List<HashtagItem>>): Observable<List<HashtagItem>> {
                // fromCallable defers getOrThrow until subscription. A held error then arrives as
                // onError of the inner observable, and flatMap passes it downstream.
                return Observable.fromCallable(EitherCallable(p1))
            }
        }

        private object FollowingHashtagsErrorLoggerLambda : Function1<Throwable, Unit> {
            override fun invoke(p1: Throwable) {
                captureException(
                    WallPagerImmersiveViewModel::class,
                    p1,
                    "WallPagerImmersiveVM#getFollowingHashtags"
                )
            }
        }
    }
}
