/*
 * Shows a scrolling wall of posts and wires one GroupWallViewModel to the RecyclerView, swipe
 * refresh, the activity's floating button, action bar and bottom navigation. onViewCreated builds
 * the WallEndlessList adapter and an EndlessScrollListener, then hooks LiveData observers and Rx
 * subscriptions under ViewModelScope.VIEW that turn view model events into navigation, paywall,
 * composer and dialog calls. onResume restores the bottom nav and refreshes or reloads the post
 * held in wallFetchHelper.selectedId. onDestroyView releases the adapter, listeners, subscriptions
 * and the pending page-load runnable, in that order. The companion builds argument bundles whose
 * keys and WALL_TYPE strings are read back by isTopLevel, wallType and the view model factory.
 */
package uk.co.valroro.domain.wall

import actionbar.ActionBarSettings
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import app.billing.SubscriptionPlan
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import dialog.create
import extensions.onClick
import extensions.setIcon
import app.feed.GroupWallViewModel
import app.feed.WallType
import app.feed.WallViewModelFactory
import app.feed.wall.WallEntry
import app.members.filters.FiltersStore
import groupselect.groupSelectFactory
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.sentry.Sentry
import kotlin.math.roundToInt
import javax.inject.Inject
import view.ItemListener
import app.nav.AppNavigator
import ui.observers.createObserver
import paywall.PaywallNavigation
import paywall.fragmentPaywallNavigation
import app.wall.PostOnWallNavigator
import screen.BottomNavVisibility
import screen.Refreshable
import app.styling.customTheme
import app.ui.window.BaseViewModelFactory
import app.ui.window.setNavigationBarColor2
import uk.co.valroro.activity.BaseActionBarActivity
import uk.co.valroro.actionbar.LeftIconMode
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.deeplink.ButtonNavigation
import uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.groups.model.entity.GroupMembershipRequestsResponse
import uk.co.valroro.disciple.core.repository.posts.WallPost
import uk.co.valroro.disciple.core.repository.posts.cache.PostsV2Cache
import uk.co.valroro.disciple.core.repository.posts.model.value.SortType
import uk.co.valroro.domain.members.list.MembersFragment
import uk.co.valroro.domain.wall.adapter.WallEndlessList
import uk.co.valroro.domain.wall.addpost.PostOnWallFragment
import app.wall.model.EditPostData
import app.wall.model.LoadingState
import app.wall.model.NewPostData
import uk.co.valroro.feature.account.ui.checkEmailConfirmedInFragment
import uk.co.valroro.feature.analytics.AnalyticsEventsFacade
import uk.co.valroro.feature.analytics.InviteTracker
import uk.co.valroro.kernel.messages.MessagePipeHandlerObserver
import app.confirmation.ViewEvent
import uk.co.valroro.disciple.core.kernel.messages.MessagePipe
import uk.co.valroro.view.DiscipleRecyclerView
import app.wall2.OpenMembersData
import app.lifecycle.EndlessScrollListener
import app.lifecycle.ScopedDisposables
import app.lifecycle.ViewModelScope
import app.lifecycle.callbackObserver
import app.lifecycle.observerWithDefault
import app.lifecycle.subscribe
import app.lifecycle.subscribeWithTimeout
import app.feed2.WallFetchHelper

/**
 * Wall screen that shows the list of posts.
 */
open class WallFragmentV2 : Fragment(), ScopedDisposables, Refreshable, BottomNavVisibility {

    // region dependencies
    @Inject
    lateinit var filtersDataSource: FiltersStore
    @Inject
    lateinit var accountRepository: AccountRepository
    @Inject
    lateinit var deepLinkExecutor: DeepLinkExecutor
    @Inject
    lateinit var postsV2Cache: PostsV2Cache
    @Inject
    lateinit var inviteTracker: InviteTracker
    @Inject
    lateinit var wallVmFactory: WallViewModelFactory
    @Inject
    lateinit var postOnWallNavigation: PostOnWallNavigator
    @Inject
    lateinit var analyticsEventsFacade: AnalyticsEventsFacade
    @Inject
    lateinit var buttonNavigation: ButtonNavigation
    @Inject
    lateinit var navigationHandler: AppNavigator
    // endregion

    override var refreshSubscription: Disposable? = null
    /**
     * Holds the members-filter subscriptions started in openNewMembers; cleared in onDestroyView,
     * so a filter call still in flight then never opens the members directory.
     */
    val trash = CompositeDisposable()
    /**
     * Backing map for ScopedDisposables; every subscribe call in onViewCreated passes
     * ViewModelScope.VIEW, the same key onDestroyView later disposes.
     */
    override val disposableMap = mutableMapOf<ViewModelScope, CompositeDisposable>()
    /**
     * Non-null only from onViewCreated to onDestroyView, so callers use ?. and a late scroll or
     * page callback just does nothing.
     */
    private var endlessList: WallEndlessList? = null
    var scrollListener: EndlessScrollListener? = null

    val paywallNavigation = fragmentPaywallNavigation()
    val groupSelectNavigation = groupSelectFactory()

    /**
     * Posted to mainHandler by onLoadMore rather than called there, so loadNextPage runs after the
     * scroll callback returns; onDestroyView removes it from the handler.
     */
    private var refreshRunnable: Runnable? = null
    var messageObserver: MessagePipeHandlerObserver? = null

    /**
     * Scoped to this fragment; the factory reads arguments and wallType on first access, so the
     * arguments bundle must be set before anything touches this property.
     */
    val wallViewModel: GroupWallViewModel by lazy {
        ViewModelProvider(this, BaseViewModelFactory { wallVmFactory.createWallViewModel(arguments, wallType) })
            .get(GroupWallViewModel::class.java)
    }
    /**
     * Open so subclasses can swap it; it shares the view model's feedController and messagePipe,
     * and its selectedId is consumed by onResume.
     */
    open val wallFetchHelper: WallFetchHelper by lazy {
        WallFetchHelper(
            lifecycleOwner       = this,
            fc                   = wallViewModel.feedController,
            messagePipe          = wallViewModel.messagePipe,
            deepLinkExecutor     = deepLinkExecutor,
            accountRepository    = accountRepository,
            buttonNavigation     = buttonNavigation
        )
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Looked up in the activity, not in this fragment's view, and on each read; requireActivity
     * throws if the fragment is detached.
     */
    val floatingButton: FloatingActionButton? get() {
        return requireActivity().findViewById(R.id.floating_button)
    }

    /**
     * Is this fragment displayed as a top level view in bottom navigation.
     */
    open val isTopLevel: Boolean get() = (arguments?.getBoolean("ARG_IS_TOP_LEVEL") ?: false)
    /**
     * The string must be a WallType constant name, as the companion builders write it; a missing
     * value falls back to FEED, while an unknown one makes valueOf throw.
     */
    open val wallType: WallType get() = WallType.valueOf(arguments?.getString("WALL_TYPE") ?: WallType.FEED.name)

    open val layoutId: Int get() = R.layout.wall_fragment_v2

    /**
     * These getters search the view on every read and throw through requireView or requireViewById
     * when there is no view or no such id, so use them only between onCreateView and
     * onDestroyView.
     */
    private val wall_root_layout: View get() = requireView().requireViewById(R.id.wall_root_layout)
    private val wall_swipe_refresh: SwipeRefreshLayout get() = requireView().requireViewById(R.id.wall_swipe_refresh)
    private val wall_recycler_view: DiscipleRecyclerView get() = requireView().requireViewById(R.id.wall_recycler_view)

    /**
     * The no-limits flag is cleared both here and in onCreateView, so it is off whether the view
     * is new or only resumed.
     */
    override fun onResume() {
        // clear the no-limits layout flag
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        super.onResume()
        setBottomNavVisibility()
        onScreenShown()

        // Checked on each resume; a result that should prompt the user arrives through
        // marketingLiveData, observed in onViewCreated.
        wallViewModel.digestEmailCardSubVM.checkDigestEmailStatus()

        // a pending source post is refreshed in the list, or reloaded when it is not cached
        wallFetchHelper.selectedId?.also { postId ->
            val srcPost = postsV2Cache[wallFetchHelper.selectedId]
            // A cached copy is pushed into the list in place; a cache miss triggers a fetch of
            // that one post instead.
            if (srcPost != null) {
                wallViewModel.postsSubVM.updatePost(postId, srcPost)
            } else {
                wallViewModel.postsSubVM.loadSinglePost(postId)
            }
            // Cleared so the same post is not handled again on the next resume.
            wallFetchHelper.selectedId = null
        }

        // if the source post is still pending and cached, refresh it in the list
        wallFetchHelper.selectedId?.also { postId ->
            val srcPost = postsV2Cache[wallFetchHelper.selectedId]
            if (srcPost != null) {
                wallViewModel.postsSubVM.updatePost(postId, srcPost)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        onScreenHidden()
    }

    /**
     * SubscriptionDialog opens the paywall offering every plan and runs the event's own navigation
     * only on Success; Dismiss instead runs the email-confirmation check. Any other event, or
     * null, is ignored.
     */
    private fun handleSubscriptionEvent(event: ViewEvent?) {
        if (event is ViewEvent.SubscriptionDialog) {
            paywallNavigation.launch(
                (emptyList<SubscriptionPlan>() + SubscriptionPlan.all()).map { it.name }.toSet()
            ) { result ->
                if (result is PaywallNavigation.Result.Success) {
                    event.navigate()
                }
            }
        } else if (event is ViewEvent.Dismiss) {
            checkEmailConfirmedInFragment()
        }
    }

    /**
     * Offered plan names are the post's required plans plus all plans, made unique by the set.
     * After a successful purchase the feed is refreshed and the post is opened by its numeric id.
     */
    private fun openPaywallWithComments(post: WallPost) {
        paywallNavigation.launch(
            (post.requiredPlans + SubscriptionPlan.all()).map { it.name }.toSet()
        ) { result ->
            if (result is PaywallNavigation.Result.Success) {
                wallViewModel.refreshFeed()
                navigationHandler.openPost(post.id.toLong(), false)
            }
        }
    }

    // region Endless list scroll behavior
    private fun createEndlessListener(): ItemListener = object : ItemListener {
        // Only positions inside the adapter's current items are logged; with 3 items, position 3
        // or -1 is dropped, and with no adapter the count is 0 so nothing is logged.
        override fun onPageSelected(position: Int) {
            val itemsCount = endlessList?.items?.size ?: 0
            if (position in 0 until itemsCount) {
                wallViewModel.logVisiblePostEvent(position) { postId, feedType, groupKey ->
                    analyticsEventsFacade.postFeedView(postId, feedType, groupKey)
                }
            }
        }

        override fun onReset() {
        }
    }
    // endregion

    private fun groupMemebershipHandle(requests: GroupMembershipRequestsResponse) {
        // A response without meta passes 0 as the header count.
        wallViewModel.groupRequestMembershipSubVm.showHeader(requests.meta?.totalCount ?: 0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter observes the view lifecycle, not the fragment's, so it follows each new view
        // created after a back navigation.
        val list = WallEndlessList(inviteTracker)
        viewLifecycleOwner.lifecycle.addObserver(list)
        endlessList = list
        // endless list scroll behavior
        val layoutManager = LinearLayoutManager(view.context)
        wall_recycler_view?.layoutManager = layoutManager
        wall_recycler_view?.adapter = endlessList
        refreshRunnable = Runnable {
            wallViewModel.postsSubVM.loadNextPage()
        }
        // One listener feeds both paging, through refreshRunnable, and visible-range updates to
        // the adapter; onApproachingEnd is left empty.
        val listener = object : EndlessScrollListener(layoutManager) {
            override fun onLoadMore() {
                refreshRunnable?.let { mainHandler.post(it) }
            }
            override fun onVisibleRange(first: Int, last: Int) {
                endlessList?.updateVisibleRange(first, last)
            }
            override fun onApproachingEnd(state: Int) {
            }
        }
        scrollListener = listener
        wall_recycler_view?.addOnScrollListener(listener)
        // Item selection
        val endlessListener: ItemListener = createEndlessListener()
        // Item selection goes through the recycler's own listener slot, which onDestroyView resets
        // to null.
        wall_recycler_view?.listener = endlessListener

        // The same pipe is used by the adapter, the snackbar observer and every subscribe call
        // below as the place errors and messages go.
        val messagePipe = wallViewModel.messagePipe

        // hand the message pipe to the list
        endlessList?.messagePipe = messagePipe

        // Observe message pipe to display snackbar messages
        val observer = createObserver(wall_root_layout, activity?.findViewById<View>(R.id.error_snackbar))
        // Kept in a field; createObserver gets the root layout and the activity's error_snackbar
        // view and may return null, in which case nothing observes the pipe.
        messageObserver = observer
        observer?.observePipe(viewLifecycleOwner, messagePipe)

        // display digest email dialog
        wallViewModel.digestEmailCardSubVM.marketingLiveData.observe(viewLifecycleOwner) { event ->
            if (event.getContentIfNotHandled() != null) {
                // Only a non-null result from getContentIfNotHandled opens the dialog.
                showDigestEmailDialog()
            }
        }
        wallViewModel.filterItems.observe(viewLifecycleOwner, callbackObserver(::updateList))
        wallViewModel.postsSubVM.getLoadStateLiveData().observe(viewLifecycleOwner, callbackObserver(::loadingStateChange))
        // The floating button is hidden until loadingState emits, as showCreatePost starts from
        // false.
        wallViewModel.loadingState.observe(viewLifecycleOwner, observerWithDefault(::showCreatePost, false))
        wallViewModel.actionbarSubVM.stateLiveData.observe(viewLifecycleOwner) { settings: ActionBarSettings? ->
            if (settings != null) {
                updateActionBar(settings)
            }
        }
        // group requests observer
        wallViewModel.membershipRequests.observe(viewLifecycleOwner, callbackObserver(::groupMemebershipHandle))
        // Receives this fragment after the local observers are attached, alongside the lifecycle
        // owner given when the helper was built.
        wallFetchHelper.bindObservers(this)

        // Menu actions
        val scope = ViewModelScope.VIEW
        // Edit requests open the composer in EDIT mode at the post's anchor; anchor needs at least
        // two entries, and its y is moved up by the navigation bar height. Closing the composer
        // refreshes the feed.
        subscribe(scope, wallViewModel.feedController.getReactionStream(), { edit: EditPostData ->
            postOnWallNavigation.openPostOnWall(
                this,
                PostOnWallFragment.Args(
                    edit.postGroup,
                    PostOnWallFragment.Mode.EDIT,
                    edit.postId.toLong(),
                    edit.postContent,
                    false,
                    edit.anchor[0],
                    edit.anchor[1] - resources.getDimension(R.dimen.navigation_bar_height).toInt(),
                    attachments = edit.mentions,
                    scheduledAt = edit.scheduledAt
                )
            ) { wallViewModel.refreshFeed() }
        }, messagePipe)
        // Composer requests come from the floating button through emitComposerRequest and land in
        // openNewPost.
        wallViewModel.composerRequest.observe(viewLifecycleOwner, ::openNewPost)
        subscribe(scope, wallViewModel.groupsCardSubVM.immersiveGroupKeySubject, ::openImmersiveWall, messagePipe)
        subscribe(scope, wallViewModel.groupsCardSubVM.searchSubject, { _: String -> openSettings() }, messagePipe)
        subscribe(scope, wallViewModel.membershipChanges, { selection: Pair<Group, Boolean> ->
            onGroupSelected(selection.first, selection.second)
        }, messagePipe)
        subscribe(scope, wallViewModel.groupKeyRelay, ::openMembershipRequest, messagePipe)
        subscribe(scope, wallViewModel.inviteCardSubVM.inviteAcceptedSubject, { _: Boolean -> onInviteOpened() }, messagePipe)
        subscribe(scope, wallViewModel.membersCardSubVM.memberSelectionSubject, ::openNewMembers, messagePipe)
        subscribe(scope, wallViewModel.groupRequestMembershipSubVm.refreshSubject, { _: Unit ->
            onMembershipRequestsChanged()
        }, messagePipe)
        // Posts from this stream open the paywall and, after a purchase, the post itself.
        subscribe(scope, wallViewModel.feedController.getPostStream(), ::openPaywallWithComments, messagePipe)
        // Both this refreshSubject and the one on the view model itself lead to the scheduled
        // posts screen.
        subscribe(scope, wallViewModel.groupsCardSubVM.refreshSubject, { _: Unit -> openScheduledPosts() }, messagePipe)
        subscribe(scope, wallViewModel.refreshSubject, { _: Unit -> openScheduledPosts() }, messagePipe)
        wallViewModel.statusLiveData.observe(viewLifecycleOwner, ::handleSubscriptionEvent)
        subscribeWithTimeout(scope, wallViewModel.scrollPosition, ::scrollToPosition, 500L, messagePipe)
        // Called after every observer and subscription above is attached, so what the refresh
        // emits reaches them.
        wallViewModel.onRefresh()

        // swipe to refresh
        wall_swipe_refresh?.setOnRefreshListener {
            wallViewModel.refreshFeed()
        }

        // new post button
        val button = floatingButton
        // The button lives in the activity and may be missing; when present, its icon is replaced
        // and its click starts a composer request.
        if (button != null) {
            setIcon(button, ContextCompat.getDrawable(requireActivity(), R.drawable.ref_artist_new_post_button_icon))
            onClick(button) { wallViewModel.emitComposerRequest() }
        }

        // group info icon
        val infoIndicator = activity?.findViewById<ImageView>(R.id.info_indicator)
        if (infoIndicator != null) {
            onClick(infoIndicator) { wallViewModel.emitGroupInfo() }
        }
    }

    private fun setBottomNavVisibility() {
        activity?.findViewById<BottomNavigationView>(R.id.bottom_nav_view)?.visibility = bottomNavVisibility()
    }

    /**
     * LOADING shows the spinner and blocks touches; any other state except NONE blocks touches
     * without the spinner; NONE clears both.
     */
    private fun loadingStateChange(loadingState: LoadingState) {
        val isRefreshing = loadingState == LoadingState.LOADING
        val isTouchBlocked = loadingState != LoadingState.NONE
        wall_recycler_view.interceptTouchEvent = isTouchBlocked
        wall_swipe_refresh.isRefreshing = isRefreshing
    }

    /**
     * The composer opens from the button's center, or from 0,0 when there is no button;
     * chooseGroup follows isOneFeed, and onPostChange runs when the composer finishes.
     */
    private fun showNewPost(newPost: NewPostData) {
        val (x, y) = findFloatingButtonCenter()
        postOnWallNavigation
            .openPostOnWall(this, PostOnWallFragment.Args(
                newPost.groupKey,
                chooseGroup = newPost.isOneFeed,
                enterX = x,
                enterY = y),
                ::onPostChange
            )
    }

    /**
     * HOTTEST only refreshes; RECENT also scrolls to the top and expands the app bar through
     * onRefresh; any other sort type does nothing.
     */
    open fun onPostChange(postId: String?) {
        when (wallViewModel.sortType) {
            SortType.HOTTEST -> wallViewModel.refreshFeed()
            SortType.RECENT -> onRefresh()
            else -> {}
        }
    }

    private fun onGroupSelected(group: Group, isFromPost: Boolean) {
        // When the selection does not come from a post, this screen is popped before the group is
        // opened.
        if (!isFromPost) findNavController().popBackStack()
        activity?.let { AppNavigator.from(it).openGroup(group, isFromPost) }
    }

    private fun openImmersiveWall(groupKey: String) {
        AppNavigator.from(requireActivity()).openImmersiveWall(groupKey)
    }

    /**
     * The tracker event is logged only when an activity is attached, right after opening the
     * invite screen.
     */
    private fun onInviteOpened() {
        activity?.let {
            AppNavigator.from(it).openInvite()
            inviteTracker.inviteLinkOpenedOnFeed()
        }
    }

    override fun onRefresh() {
        // Scrolls to the first item before refreshing, then expands the app bar without animation.
        wall_recycler_view?.layoutManager?.scrollToPosition(0)
        wallViewModel.refreshFeed()
        expandAppBar()
    }

    private fun openMembershipRequest(groupKey: String?) {
        val activity = activity
        // Nothing happens with no activity or a null group key; the members screen is opened with
        // true as its second argument.
        if (activity != null && groupKey != null) {
            AppNavigator.from(activity).openMembers(groupKey, true)
        }
    }

    /**
     * The GROUP_NEW and APP_NEW types first set the matching "new" filter and open the members
     * directory only on success; failures go to Sentry with no navigation. GROUP_NEW with a null
     * id does nothing, and any other type opens the directory directly.
     */
    private fun openNewMembers(data: OpenMembersData) {
        if (activity == null) return
        when (data.type) {
            MembersFragment.ListType.GROUP_NEW -> data.id?.also {
                filtersDataSource.setNewToGroup(it)
                    .subscribe(
                        { navigationHandler.openMembersDirectory() },
                        { error -> Sentry.captureException(error) }
                    )
                    .also(trash::add)
            }
            MembersFragment.ListType.APP_NEW -> filtersDataSource.setNewToCommunity()
                .subscribe(
                    { navigationHandler.openMembersDirectory() },
                    { error -> Sentry.captureException(error) }
                )
                .also(trash::add)
            else -> navigationHandler.openMembersDirectory()
        }
    }

    /**
     * Opens the post composer, asking for a group first when [NewPostData.chooseGroup] is set.
     */
    private fun openNewPost(newPost: NewPostData?) {
        newPost ?: return
        // The branch depends on isOneFeed: the group picker runs first, and its choice is passed
        // on as a new NewPostData with the picked key and true.
        if (newPost.isOneFeed) {
            groupSelectNavigation
                .launch { group -> showNewPost(NewPostData(group.key, true)) }
        } else
            showNewPost(newPost)
    }

    /**
     * Uses scheduledArgs, so the destination is built as a non-top-level wall of type SCHEDULED.
     */
    private fun openScheduledPosts() {
        findNavController().navigate(
          R.id.scheduledPosts,
          scheduledArgs())
    }

    private fun openSettings() = AppNavigator.from(requireActivity()).openSettings()

    private fun onMembershipRequestsChanged() = wallViewModel.fetchMembershipRequests()

    private fun scrollToPosition(position: Int) =
        wall_recycler_view.scrollToPosition(position)

    fun expandAppBar() {
        activity?.findViewById<AppBarLayout>(R.id.appbar)?.setExpanded(true, false)
    }

    /**
     * Sets bottom nav and toolbar visibility and paints the system navigation bar with the theme's
     * top bar color while the bottom nav is visible, black otherwise. Settings reach the action
     * bar component only when the host activity is a BaseActionBarActivity.
     */
    fun updateActionBar(actionBarSettings: ActionBarSettings) {
        val bottomNav = activity?.findViewById<BottomNavigationView>(R.id.bottom_nav_view)
        bottomNav?.visibility = bottomNavVisibility()
        activity?.findViewById<View>(R.id.actionbar_layout)?.visibility =
            if (actionBarSettings.toolBarEnabled) View.VISIBLE else View.GONE

        val visibility = bottomNavVisibility()
        bottomNav?.visibility = visibility
        val color = when (visibility) {
            View.VISIBLE -> customTheme().color("top_bar_background")
            else -> Color.BLACK
        }

        requireActivity().setNavigationBarColor2(color)
        val currentActivity = activity
        if (currentActivity is BaseActionBarActivity) {
            currentActivity.actionBarComponent.applySettings(currentActivity, actionBarSettings)
        }

        // Show the scrolling top bar only on top level
        val toolBar = activity?.findViewById<Toolbar>(R.id.tb)
        val params = toolBar?.layoutParams as AppBarLayout.LayoutParams?
        if (isTopLevel) {
            params?.scrollFlags = 5
            toolBar?.layoutParams = params
        } else {
            params?.scrollFlags = 0
            toolBar?.layoutParams = params
        }
    }

    private fun showCreatePost(isVisible: Boolean) {
        floatingButton?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Not cancelable, so only the two buttons close it. Opt in enables email and group emails and
     * posts a confirmation message to the pipe; "not now" passes emailGroups only.
     */
    fun showDigestEmailDialog() {
        requireContext().create("WallFragmentV2#showDigestEmailDialog") { builder ->
            builder.title(getString(R.string.email_stay_in_touch))
            builder.message(getString(R.string.email_stay_in_touch_text))
            builder.positiveButton(getString(R.string.opt_in))
            builder.negativeButton(getString(R.string.not_now))
            builder.onPositive {
                wallViewModel.digestEmailCardSubVM.setDigestEmail(emailGroups = true, enableEmail = true)
                wallViewModel.messagePipe.getMessage().postValue(MessagePipe.Message.TextMessage(requireActivity().getString(R.string.email_updates_enabled)))
            }
            builder.onNegative { wallViewModel.digestEmailCardSubVM.setDigestEmail(emailGroups = true) }
            builder.configure { dialog ->
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
            }
        }.show()
    }

    private fun updateList(items: List<WallEntry>) {
        // Each filterItems emission replaces the adapter's items, always passing true as the
        // second argument.
        endlessList?.updateItems(items, true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // clear the no-limits layout flag
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        return inflater.inflate(layoutId, container, false)
    }

    /**
     * Teardown runs in order: clear the adapter reference and subscriptions, unhook adapter, item
     * and scroll listeners, then drop any queued page load so loadNextPage never runs for a view
     * that is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        endlessList = null
        trash.clear()
        disposeScope(ViewModelScope.VIEW)
        // Called while the view is being torn down, after the VIEW scope subscriptions are
        // disposed.
        wallFetchHelper.showViewState()
        wall_recycler_view.adapter = null
        wall_recycler_view.listener = null
        val listener = scrollListener
        if (listener != null) {
            wall_recycler_view.removeOnScrollListener(listener)
        }
        wall_swipe_refresh.setOnRefreshListener(null)
        scrollListener = null
        val runnable = refreshRunnable
        if (runnable != null) {
            mainHandler.removeCallbacks(runnable)
        }
    }

    /**
     * Half the width uses integer division before adding the float position; x = 100.4, width = 57
     * gives 100.4 + 28 = 128.4, rounded to 128. With no button, returns 0 to 0.
     */
    fun findFloatingButtonCenter(): Pair<Int, Int> {
        val button = floatingButton
        return when {
            (button == null) -> 0 to 0
            else -> (button.x + button.width / 2).roundToInt()
                .to((button.y + button.height / 2).roundToInt())
        }
    }

    class EntryPoint : WallFragmentHiltBase()

    companion object {
        /**
         * Account walls are always top level; the WALL_TYPE string must match a WallType name for
         * wallType to parse it.
         */
        fun accountArgs(badgeKey: String? = null, leftIconMode: LeftIconMode = LeftIconMode.BACK): Bundle {
            val bundle = Bundle()
            bundle.putSerializable("ARG_LEFT_ICON_MODE", leftIconMode)
            bundle.putBoolean("ARG_IS_TOP_LEVEL", true)
            bundle.putString("WALL_TYPE", "ACCOUNT")
            bundle.putString("BADGE_KEY", badgeKey)
            return bundle
        }

        /**
         * Passes the group as a key string, while groupFeedArgs passes the Group itself; both mark
         * the wall as FEED.
         */
        fun feedArgs(
            groupKey: String?,
            leftIconMode: LeftIconMode? = LeftIconMode.BACK,
            isTopLevel: Boolean = false
        ): Bundle {
            val bundle = Bundle()
            bundle.putString("ARG_GROUP_KEY", groupKey)
            bundle.putSerializable("ARG_LEFT_ICON_MODE", leftIconMode)
            bundle.putBoolean("ARG_IS_TOP_LEVEL", isTopLevel)
            bundle.putString("WALL_TYPE", "FEED")
            return bundle
        }

        fun groupFeedArgs(
            group: Group,
            leftIconMode: LeftIconMode? = LeftIconMode.BACK,
            isTopLevel: Boolean = false
        ): Bundle {
            val bundle = Bundle()
            bundle.putParcelable("ARG_GROUP", group)
            bundle.putSerializable("ARG_LEFT_ICON_MODE", leftIconMode)
            bundle.putBoolean("ARG_IS_TOP_LEVEL", isTopLevel)
            bundle.putString("WALL_TYPE", "FEED")
            return bundle
        }

        /**
         * Friend walls are always top level with a back icon; the user id, the start-up friendship
         * request flag and the badge key travel in the same bundle.
         */
        fun friendArgs(userId: String, requestFriendshipOnStart: Boolean, badgeKey: String?): Bundle {
            val bundle = Bundle()
            bundle.putSerializable("ARG_LEFT_ICON_MODE", LeftIconMode.BACK)
            bundle.putBoolean("ARG_IS_TOP_LEVEL", true)
            bundle.putString("WALL_TYPE", "FRIEND")
            bundle.putString("USER_ID", userId)
            bundle.putBoolean("REQUEST_FRIENDSHIP_ON_START", requestFriendshipOnStart)
            bundle.putString("BADGE_KEY", badgeKey)
            return bundle
        }

        private fun scheduledArgs(): Bundle {
            val bundle = Bundle()
            bundle.putSerializable("ARG_LEFT_ICON_MODE", LeftIconMode.BACK)
            bundle.putBoolean("ARG_IS_TOP_LEVEL", false)
            bundle.putString("WALL_TYPE", "SCHEDULED")
            return bundle
        }
    }
}
