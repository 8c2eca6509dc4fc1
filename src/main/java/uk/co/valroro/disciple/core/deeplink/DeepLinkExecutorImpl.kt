/*
 * Routes a parsed deep link to the matching screen opener on a DeepLinkNavigation, after logging a
 * notification-opened analytics event when the link carries an id. execute looks up a handler by
 * DeepLinkRequestType in the executors map and calls it with the navigation, the arguments and the
 * appWasDead flag. Most handlers read path segments or typed DeepLinkParams and call
 * deepLinkHandler or navigationHandler directly. The post and wall handlers first fetch data on
 * the io scheduler and hold their subscriptions in one CompositeDisposable, which the owner's
 * ON_DESTROY event disposes. The walkthrough handler runs onboarding and may feed a new link back
 * into execute.
 */
package uk.co.valroro.disciple.core.deeplink

import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.getOrThrow
import uk.co.valroro.disciple.core.kernel.logger.captureException
import uk.co.valroro.disciple.core.repository.analytics.AnalyticsRepository
import uk.co.valroro.disciple.core.repository.analytics.model.EventType
import uk.co.valroro.disciple.core.service.analytics.dto.EventDto
import uk.co.valroro.disciple.core.service.members.MembersService
import uk.co.valroro.disciple.core.service.posts.PostsService
import uk.co.valroro.feature.onboarding.ui.OnBoardingNavigation

/**
 * Holds no per-link state; each execute call is independent apart from the shared
 * compositeDisposable, so one instance can serve many links over the lifecycle owner's life.
 */
class DeepLinkExecutorImpl(
    private val versionCode: Int,
    private val postsService: PostsService,
    private val membersService: MembersService,
    private val analyticsRepository: AnalyticsRepository,
    private val deepLinkArgumentsFactory: DeepLinkArgumentsFactory,
    private val onBoardingNavigation: OnBoardingNavigation,
    lifecycleOwner: LifecycleOwner
) : DeepLinkExecutor {

    /**
     * Collects the subscriptions from posts and walls so they can be cancelled together; once
     * disposed in init's observer, RxJava disposes anything added later straight away, so
     * network-backed links stop navigating after ON_DESTROY.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Dispatch table from request type to handler, all sharing one signature so execute can call
     * any of them the same way; a type with no entry here makes execute do nothing.
     */
    private val executors =
        mapOf<DeepLinkRequestType, ((navigation: DeepLinkNavigation, deepLinkArguments: DeepLinkArguments, appWasDead: Boolean) -> Unit)?>(
            DeepLinkRequestType.LIVE to ::live,
            DeepLinkRequestType.HTTP to ::http,
            DeepLinkRequestType.POSTS to ::posts,
            DeepLinkRequestType.WALLS to ::walls,
            DeepLinkRequestType.ONEFEED to ::onefeed,
            DeepLinkRequestType.FAN_WALLS to ::fanWalls,
            DeepLinkRequestType.GROUPS to ::groups,
            DeepLinkRequestType.IMMERSIVE to ::immersive,
            DeepLinkRequestType.PURCHASES_PREMIUM to ::purchasesPremium,
            DeepLinkRequestType.PROFILE to ::profile,
            DeepLinkRequestType.MUSIC to ::music,
            DeepLinkRequestType.ARCHIVE to ::archive,
            DeepLinkRequestType.EVENTS to ::events,
            DeepLinkRequestType.FRIENDS to ::friends,
            DeepLinkRequestType.MESSAGES to ::messages,
            DeepLinkRequestType.MEMBERS to ::membersDirectory,
            DeepLinkRequestType.ARTICLES to ::articles,
            DeepLinkRequestType.HASH_TAGS to ::hashTags,
            DeepLinkRequestType.USERS to ::users,
            DeepLinkRequestType.GROUP_DASHBOARD to ::groupDashboard,
            DeepLinkRequestType.LANDING_SECTION to ::landingSection,
            DeepLinkRequestType.SEARCH to ::search,
            DeepLinkRequestType.SEARCH_MEMBERS to ::searchMembers,
            DeepLinkRequestType.LANDING_SECTION to ::landingSection,
            DeepLinkRequestType.WALKTHROUGH to ::walkThroughSection,
            DeepLinkRequestType.UNKNOWN to ::unknown,
        )

    /**
     * Public entry point: analytics first, then dispatch, so the event is sent even when the type
     * has no handler or the handler later fails.
     */
    override fun execute(
        deepLinkNavigation: DeepLinkNavigation,
        appWasDead: Boolean,
        args: DeepLinkArguments
    ) {
        // Only links with an id produce an event, and that id is sent as push_notification_id.
        args.id?.let {
            val sendEventDto = EventDto(
                "",
                hashMapOf(
                    "push_notification_id" to it
                ),
                System.currentTimeMillis(),
                EventType.NOTIFICATIONNS_OPENED.value
            )
            // The app version code and the device SDK level go with the event as strings.
            analyticsRepository.sendEventWithoutId(
                sendEventDto,
                versionCode.toString(),
                Build.VERSION.SDK_INT.toString()
            )
        }

        // The safe call means an unmapped type is ignored rather than throwing.
        executors[args.type]?.invoke(deepLinkNavigation, args, appWasDead)
    }

    private fun live(
        navigation: DeepLinkNavigation,
        deepLinkArguments: DeepLinkArguments,
        appWasDead: Boolean
    ) {
        // The second path segment, when present, is cast to String and passed as the role; with
        // fewer than two segments the role is null.
        val role =
            if (deepLinkArguments.path.params.size > 1) deepLinkArguments.path.params[1] as String else null
        navigation.deepLinkHandler().openLive(
            false,
            role
        )
    }

    private fun friends(
        navigation: DeepLinkNavigation,
        deepLinkArguments: DeepLinkArguments,
        appWasDead: Boolean
    ) {
        (deepLinkArguments.params as? DeepLinkParams.Friends)?.let {
            // A Friends params object with a friendId takes priority and returns early, so the
            // path check below never runs for it.
            if (it.friendId != null) {
                navigation.navigationHandler().startFriendAccountActivity(it.friendId)
                return
            }
        }

        // Without a friendId, a second path segment equal to "requests" opens FM with 2, anything
        // else opens the followers list.
        if (deepLinkArguments.path.params.size > 1 && deepLinkArguments.path.params[1] == "requests") {
            navigation.deepLinkHandler().openFM(2, appWasDead)
        } else {
            navigation.deepLinkHandler().openFriendsAndFollowersFollowers()
        }
    }

    private fun posts(
        navigation: DeepLinkNavigation,
        deepLinkArguments: DeepLinkArguments,
        appWasDead: Boolean
    ) {
        // Nothing happens when the params have no id; only Post params can carry a commentId,
        // other kinds leave it null.
        deepLinkArguments.params.id?.let { postId ->
            val commentId = when (deepLinkArguments.params) {
                is DeepLinkParams.Post -> deepLinkArguments.params.commentId
                else -> null
            }

            // The post is fetched only to learn its group: a successful reply triggers a group
            // fetch that moves to the main thread, while a failed reply is passed on unchanged as
            // Left.
            postsService.getPost(postId.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .switchMap { post ->
                    post.switch(
                        ifRight = { reply ->
                            membersService.getGroup(reply.post.group?.key!!)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .map { either -> Either.Right(either) }
                                .toObservable()
                        },
                        ifLeft = {
                            Observable.just(Either.Left(it))
                        }
                    )
                }.flatMap { responseDto ->
                    Observable.fromCallable {
                        // getOrThrow runs inside fromCallable, so anything it throws surfaces as
                        // onError and ends in captureException instead of crashing.
                        responseDto.getOrThrow()
                    }
                }
                .subscribeBy(
                    onNext = { groupDto ->
                        if (groupDto.group.layout == "immersive") {
                            // An immersive group layout wins over everything else, so a comment
                            // link on a post in an immersive group opens the group, not the
                            // comment.
                            navigation.deepLinkHandler()
                                .openGroupImmersive(groupDto.group.key ?: "", appWasDead)
                        } else if (commentId != null) {
                            // With a commentId, the comment is opened within its post.
                            navigation.deepLinkHandler().apply {
                                openComment(postId.toString(), commentId, appWasDead)
                            }
                        } else {
                            // Plain post links fall through to here when the group is not
                            // immersive and no comment was given.
                            navigation.deepLinkHandler().apply {
                                openPost(postId.toString(), appWasDead)
                            }
                        }
                    },
                    onError = {
                        captureException(
                            DeepLinkExecutor::class,
                            it,
                            "DeepLinkExecutor#getPost"
                        )
                    }
                ).addTo(compositeDisposable)
        }
    }

    /**
     * Shared by walls, fan walls and groups; it needs Wall params with a key, otherwise nothing
     * happens.
     */
    private fun walls(
        navigation: DeepLinkNavigation,
        deepLinkArguments: DeepLinkArguments,
        appWasDead: Boolean
    ) {
        (deepLinkArguments.params as? DeepLinkParams.Wall)?.let {
            (deepLinkArguments.params as? DeepLinkParams.Wall)?.key?.let { wallId ->
                membersService.getGroup(wallId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = {
                            captureException(
                                DeepLinkExecutor::class,
                                it,
                                "DeepLinkExecutor#getGroup"
                            )
                        },
                        onSuccess = { groupDto ->
                            if (groupDto.group.layout == "immersive") {
                                // The group's layout decides the screen: "immersive" opens the
                                // immersive view, every other value the ordinary group view.
                                navigation.deepLinkHandler()
                                    .openGroupImmersive(wallId, appWasDead)
                            } else {
                                // Errors from getGroup go to captureException and no screen is
                                // opened.
                                navigation.deepLinkHandler().openGroup(wallId, appWasDead)
                            }
                        }
                    )
                    .addTo(compositeDisposable)
            }
        }
    }

    /**
     * Same behaviour as walls.
     */
    private fun fanWalls(
        navigation: DeepLinkNavigation,
        deepLinkArguments: DeepLinkArguments,
        appWasDead: Boolean
    ) {
        // Layout lookup and error handling all come from walls.
        walls(navigation, deepLinkArguments, appWasDead)
    }

    /**
     * Same behaviour as walls.
     */
    private fun groups(
        navigation: DeepLinkNavigation,
        deepLinkArguments: DeepLinkArguments,
        appWasDead: Boolean
    ) {
        // Group links also go through walls.
        walls(navigation, deepLinkArguments, appWasDead)
    }

    private fun onefeed(
        navigation: DeepLinkNavigation,
        deepLinkArguments: DeepLinkArguments,
        appWasDead: Boolean
    ) {
        // Only the appWasDead flag is used; the arguments are ignored.
        navigation.deepLinkHandler().openOneFeed(appWasDead)
    }

    /**
     * Unlike walls, this opens the immersive view directly from the Wall key without fetching the
     * group.
     */
    private fun immersive(
        navigation: DeepLinkNavigation,
        deepLinkArguments: DeepLinkArguments,
        appWasDead: Boolean
    ) {
        (deepLinkArguments.params as? DeepLinkParams.Wall)?.let {
            (deepLinkArguments.params as? DeepLinkParams.Wall)?.key?.let { wallId ->
                navigation.deepLinkHandler().openGroupImmersive(wallId, appWasDead)
            }
        }
    }

    /**
     * Opens the premium purchase screen; arguments are ignored.
     */
    private fun purchasesPremium(
        navigation: DeepLinkNavigation,
        deepLinkArguments: DeepLinkArguments,
        appWasDead: Boolean
    ) {
        // appWasDead is the only input passed on.
        navigation.deepLinkHandler().openPremium(appWasDead)
    }

    /**
     * Same logic as users: a badge path wins, then a friend id, then the user's own account.
     */
    private fun profile(
        navigation: DeepLinkNavigation,
        deepLinkArguments: DeepLinkArguments,
        appWasDead: Boolean
    ) {
        // friendId may be null; it is still passed on the badge branch below.
        val friendId = deepLinkArguments.params.id

        // Path segments are read by index with getOrNull, so short paths give null instead of
        // throwing.
        val isBadges =
            deepLinkArguments.path.params.getOrNull(2) == "badges"
        // The badge id is the segment right after "badges".
        val badgeId = deepLinkArguments.path.params.getOrNull(3)

        // Example: a third segment "badges" and a fourth "42" open the friend account with badgeId
        // "42"; a third segment "badges" with no fourth falls to the friendId check.
        if (isBadges && badgeId != null) {
            navigation.navigationHandler().startFriendAccountActivity(
                friendId,
                badgeId = badgeId
            )
        } else if (friendId != null) {
            // No badge path but a known id: open that friend's account.
            navigation.navigationHandler().startFriendAccountActivity(friendId)
        } else {
            // Neither badge nor id: open the current user's own account.
            navigation.navigationHandler().startAccountActivity()
        }
    }

    /**
     * Fallback for the UNKNOWN type: sends the user to the landing screen.
     */
    private fun unknown(
        navigation: DeepLinkNavigation,
        deepLinkArguments: DeepLinkArguments,
        appWasDead: Boolean
    ) {
        // Same destination as landingSection.
        navigation.deepLinkHandler().openLanding(appWasDead)
    }

    /**
     * Shows the whole link inside the app rather than mapping it to a native screen.
     */
    private fun http(
        navigation: DeepLinkNavigation,
        deepLinkArguments: DeepLinkArguments,
        appWasDead: Boolean
    ) {
        // The full path string is the URL, and the shareable flag is passed through.
        navigation.deepLinkHandler().openWebView(deepLinkArguments.path.toString(), deepLinkArguments.shareable)
    }

    /**
     * With an id this opens that track; without one it starts the music pager.
     */
    private fun music(
        navigation: DeepLinkNavigation,
        deepLinkArguments: DeepLinkArguments,
        appWasDead: Boolean
    ) {
        // The id is passed unchanged.
        deepLinkArguments.params.id?.let {
            navigation.deepLinkHandler().openMusicTrack(
                it,
                appWasDead
            )
        } ?: navigation.navigationHandler().startMusicPagerActivity()
    }

    /**
     * Only Archive params are handled; other params kinds open nothing.
     */
    private fun archive(
        navigation: DeepLinkNavigation,
        deepLinkArguments: DeepLinkArguments,
        appWasDead: Boolean
    ) {
        (deepLinkArguments.params as? DeepLinkParams.Archive)?.let {
            // allContent and the no-id case both open the archive with -1 and "archive"; only a
            // concrete id opens that item, with an empty second argument.
            if (it.allContent()) {
                // Same call as the no-id branch below.
                navigation.deepLinkHandler().openArchive(-1, "archive", appWasDead)
            } else if (it.id != null) {
                // A concrete id opens that single item, with an empty second argument.
                navigation.deepLinkHandler().openArchive(it.id!!, "", appWasDead)
            } else {
                // No id and not allContent still opens the full archive.
                navigation.deepLinkHandler().openArchive(-1, "archive", appWasDead)
            }
        }
    }

    /**
     * A single event opens only when the params are GenericId with a non-negative id; any other
     * case, including id -1 or other params types, shows the event list.
     */
    private fun events(
        navigation: DeepLinkNavigation,
        deepLinkArguments: DeepLinkArguments,
        appWasDead: Boolean
    ) {
        (deepLinkArguments.params as? DeepLinkParams.GenericId)?.let {
            // Example: id 0 opens event 0, id -1 falls through to the list.
            if (it.id != null && it.id!! >= 0) {
                // The early return keeps the list from opening on top of the event.
                navigation.deepLinkHandler().openEvent(it.id!!, appWasDead)
                return
            }
        }

        // Reached for every case that did not open a single event.
        navigation.deepLinkHandler().openEvents(appWasDead)
    }

    /**
     * Only Messages params do anything: a conversationId opens that conversation, otherwise FM
     * opens with 0.
     */
    private fun messages(
        navigation: DeepLinkNavigation,
        deepLinkArguments: DeepLinkArguments,
        appWasDead: Boolean
    ) {
        (deepLinkArguments.params as? DeepLinkParams.Messages)?.let {
            // The conversation branch takes no appWasDead argument.
            if (it.conversationId != null) {
                // Only the conversation id is passed.
                navigation.deepLinkHandler().openFMConversation(it.conversationId!!)
            } else {
                // 0 here, compared with 2 in friends, selects what FM opens to.
                navigation.deepLinkHandler().openFM(0, appWasDead)
            }
        }
    }

    /**
     * Opens the members directory; arguments are ignored.
     */
    private fun membersDirectory(
        navigation: DeepLinkNavigation,
        deepLinkArguments: DeepLinkArguments,
        appWasDead: Boolean
    ) {
        // Only appWasDead is used.
        navigation.deepLinkHandler().openMembersDirectory(appWasDead)
    }

    /**
     * Links without an id do nothing; the id is widened to Long for openArticle.
     */
    private fun articles(
        navigation: DeepLinkNavigation,
        deepLinkArguments: DeepLinkArguments,
        appWasDead: Boolean
    ) {
        // No id means no screen opens.
        deepLinkArguments.params.id?.let {
            // toLong widens the id for openArticle.
            navigation.deepLinkHandler().openArticle(it.toLong(), appWasDead)
        }
    }

    /**
     * Only HashTag params whose hash() is non-null do anything.
     */
    private fun hashTags(
        navigation: DeepLinkNavigation,
        deepLinkArguments: DeepLinkArguments,
        appWasDead: Boolean
    ) {
        (deepLinkArguments.params as? DeepLinkParams.HashTag)?.let { hashTag ->
            hashTag.hash()?.let {
                // The hash value is used as a group key, so a hashtag link opens a group.
                navigation.deepLinkHandler().openGroup(it, appWasDead)
            }
        }
    }

    /**
     * Identical to profile; see its branches for the badge, friend and own-account cases.
     */
    private fun users(
        navigation: DeepLinkNavigation,
        deepLinkArguments: DeepLinkArguments,
        appWasDead: Boolean
    ) {
        // May be null; the badge branch passes it on regardless.
        val friendId = deepLinkArguments.params.id

        // Search for badge url params
        val isBadges =
            deepLinkArguments.path.params.getOrNull(2) == "badges"
        // Read the same way as in profile: the segment after "badges".
        val badgeId = deepLinkArguments.path.params.getOrNull(3)

        // Badge paths take precedence over a plain friend id.
        if (isBadges && badgeId != null) {
            navigation.navigationHandler().startFriendAccountActivity(
                friendId,
                badgeId = badgeId
            )
        } else if (friendId != null) {
            // No badge path, but a known id, opens that friend's account.
            navigation.navigationHandler().startFriendAccountActivity(friendId)
        } else {
            // No id at all opens the user's own account.
            navigation.navigationHandler().startAccountActivity()
        }
    }

    /**
     * Opens the group dashboard; arguments are ignored.
     */
    private fun groupDashboard(
        navigation: DeepLinkNavigation,
        deepLinkArguments: DeepLinkArguments,
        appWasDead: Boolean
    ) {
        // Only appWasDead is used.
        navigation.deepLinkHandler().openGroupDashboard(appWasDead)
    }

    /**
     * Opens the landing screen; arguments are ignored.
     */
    private fun landingSection(
        navigation: DeepLinkNavigation,
        deepLinkArguments: DeepLinkArguments,
        appWasDead: Boolean
    ) {
        // Same call as unknown.
        navigation.deepLinkHandler().openLanding(appWasDead)
    }

    /**
     * A missing query parameter becomes an empty query, so search still opens.
     */
    private fun search(
        navigation: DeepLinkNavigation,
        deepLinkArguments: DeepLinkArguments,
        appWasDead: Boolean
    ) {
        // The queryMap value is cast to a nullable String before the empty fallback.
        val query = deepLinkArguments.path.queryMap["query"] as String? ?: ""

        // The query and appWasDead are the only inputs.
        navigation.deepLinkHandler().openSearch(query, appWasDead)
    }

    /**
     * Same query handling as search, but opens members search.
     */
    private fun searchMembers(
        navigation: DeepLinkNavigation,
        deepLinkArguments: DeepLinkArguments,
        appWasDead: Boolean
    ) {
        // Same empty fallback as in search.
        val query = deepLinkArguments.path.queryMap["query"] as String? ?: ""

        // Only the destination differs from search.
        navigation.deepLinkHandler().openMembersSearch(query, appWasDead)
    }

    /**
     * Starts onboarding and reacts to how it ends, with the same navigation and appWasDead as the
     * first link.
     */
    private fun walkThroughSection(
        navigation: DeepLinkNavigation,
        deepLinkArguments: DeepLinkArguments,
        appWasDead: Boolean
    ) {
        // The callback runs when onboarding reports an action, not during this call.
        onBoardingNavigation.start { action ->
            when (action) {
                // Dismissing onboarding ends the flow with no navigation.
                OnBoardingNavigation.OnBoardingAction.Dismissed -> Unit
                is OnBoardingNavigation.OnBoardingAction.Onboarded -> {
                    // After onboarding, a follow-up link is parsed by the factory and run through
                    // execute again, which also resends the analytics event if that link has an
                    // id; a null link or failed parse does nothing.
                    action.deepLink?.let { deepLink ->
                        deepLinkArgumentsFactory.create(deepLink)?.let {
                            // The same navigation and appWasDead are reused for the follow-up
                            // link.
                            execute(navigation, appWasDead, it)
                        }
                    }
                }
            }
        }
    }

    /**
     * Ties the pending fetches to the owner passed in the constructor, because only the owner
     * knows when its screen goes away.
     */
    init {
        // Registered once per instance; only ON_DESTROY acts.
        lifecycleOwner.lifecycle.addObserver(
            LifecycleEventObserver { _, event ->
                when (event) {
                    // All other lifecycle events are ignored.
                    Lifecycle.Event.ON_DESTROY -> {
                        // Cancels in-flight post and group fetches, so their callbacks never
                        // navigate a destroyed screen.
                        compositeDisposable.dispose()
                    }
                    else -> Unit
                }
            }
        )
    }

    /**
     * Holds the tag constant.
     */
    private companion object {
        /**
         * Matches the DeepLinkExecutor name used in captureException.
         */
        const val TAG = "DeepLinkExecutor"
    }
}
