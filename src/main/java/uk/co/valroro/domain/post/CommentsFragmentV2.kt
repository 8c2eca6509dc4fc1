/*
 * Shows a scrollable comment list for one post or file, with pull-to-refresh, paywall prompts and
 * an optional commenting bar hosted as a child fragment. Callers build its arguments with
 * newInstance, and lazy properties read them back to construct a CommentsViewModel whose posts
 * repository copies like changes into the comments repository. Once the view exists, LiveData and
 * Rx streams from the view model drive the adapter, the refresh spinner, toolbar settings,
 * scrolling and navigation through WallFetchHelper. onCreate must set paywallNavigation before any
 * paywall event arrives. View-scoped subscriptions and trash are released in onDestroyView, and
 * create-scoped ones in onDestroy.
 */
package uk.co.valroro.domain.post

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.billing.SubscriptionPlan
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import dagger.hilt.android.AndroidEntryPoint
import app.feed2.WallFetchHelper
import haptics.HapticEngine
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import javax.inject.Inject
import app.lifecycle.ScopedDisposables
import app.lifecycle.ViewModelScope
import app.lifecycle.ViewModelScope.CREATE
import app.lifecycle.ViewModelScope.VIEW
import app.lifecycle.callbackObserver
import app.lifecycle.observe
import app.lifecycle.subscribe as subscribeFunction
import app.lifecycle.subscribe as subscribeReference
import app.menu.MenuEnabledProvider
import app.menu.SpanCountProvider
import app.nav.AppNavigator
import ui.observers.createObserver
import paywall.PaywallNavigation
import kotlin.collections.plus
import kotlin.collections.toSet
import app.styling.appComponent
import app.ui.window.ResourceIdProvider
import app.ui.window.BaseViewModelFactory as ViewModelFactory
import app.ui.window.setNavigationBarColor2
import actionbar.ActionBarSettings
import uk.co.valroro.activity.BaseActionBarActivity
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.deeplink.ButtonNavigation
import uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.eventbus.DiscipleEventBus
import uk.co.valroro.disciple.core.kernel.logger.captureException
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.trash.RequestTrash
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.repository.comments.CommentsRepositoryV2
import uk.co.valroro.disciple.core.repository.posts.PostsRepositoryV2
import uk.co.valroro.disciple.core.repository.posts.WallPost
import uk.co.valroro.disciple.core.repository.posts.cache.PostsV2Cache
import uk.co.valroro.domain.post.adapter.CommentEndlessList
import uk.co.valroro.domain.wall.addpost.PostOnWallFragment
import uk.co.valroro.feature.account.ui.checkEmailConfirmedInFragment
import uk.co.valroro.feature.analytics.AnalyticsEventsFacade
import uk.co.valroro.kernel.messages.MessagePipeHandlerObserver
import app.confirmation.ConfirmedEmailViewModel
import app.confirmation.ViewEvent as SubscriptionVMEvents
import app.injection2.BaseCommentsFragment
import app.injection2.CommentsViewModel
import app.injection2.HostFragment
import app.injection2.UIReadyListData
import app.injection2.CommentSource as CommentType
import app.core.data.SingleUseEvent
import uk.co.valroro.model.AssetType
import uk.co.valroro.theme.widget.button.DFloatingActionButton
import uk.co.valroro.view.DiscipleRecyclerView
import view.hideFragmentKeyboard
import app.wall.PostOnWallNavigator

@AndroidEntryPoint
class CommentsFragmentV2 : BaseCommentsFragment(), ScopedDisposables,
    RequestTrash,
    SpanCountProvider, MenuEnabledProvider, ResourceIdProvider {

    /**
     * Keys shared by newInstance and the lazy argument readers below, so a key changed in one
     * place must change in both.
     */
    companion object {
        private const val COMMENT_TYPE_KEY = "type"
        private const val TITLE_KEY = "title"
        private const val ID_KEY = "ID"
        private const val COMMENT_KEY = "COMMENT_ID"

        /**
         * Returns only the arguments Bundle, not a fragment. The comment type is stored by enum
         * name so the commentType property can parse it back with valueOf, and a null commentId or
         * title is stored as null.
         */
        fun newInstance(
            postId: Long,
            commentId: String? = null,
            scrollToCommentsSection: Boolean = false,
            title: String? = null,
            commentType: CommentType,
        ): Bundle {
            return Bundle().apply {
                putLong(ID_KEY, postId)
                putString(COMMENT_KEY, commentId)
                putBoolean("scrollToCommentsSection", scrollToCommentsSection)
                putString(TITLE_KEY, title)
                putString(COMMENT_TYPE_KEY, commentType.name)
            }
        }
    }

    /**
     * Holds the group-name and comment-id subscriptions made in this class; clearTrash empties it
     * in onDestroyView.
     */
    override val trash = CompositeDisposable()
    /**
     * Keyed by scope: disposeScope(VIEW) runs in onDestroyView and disposeScope(CREATE) in
     * onDestroy.
     */
    override val disposableMap: MutableMap<ViewModelScope, CompositeDisposable> = mutableMapOf()

    @Inject lateinit var discipleEventBus: DiscipleEventBus
    @Inject lateinit var postsCache: PostsV2Cache
    @Inject lateinit var subscriptionVM: ConfirmedEmailViewModel
    @Inject lateinit var analyticsEventsFacade: AnalyticsEventsFacade
    @Inject lateinit var paywallNavigationFactory: PaywallNavigation.Factory
    /**
     * Not injected: onCreate builds it from the factory, and both paywall launchers rely on that
     * having run.
     */
    lateinit var paywallNavigation: PaywallNavigation
    @Inject lateinit var heptic: HapticEngine
    @Inject lateinit var buttonNavigation: ButtonNavigation
    private lateinit var navigationHandler: AppNavigator
    @Inject lateinit var postOnWallNavigation: PostOnWallNavigator
    private var commentList: CommentEndlessList? = null
    /**
     * Stays null until vm.commentable emits true and addCommentingBar runs; until then
     * handleBackPressed treats the press as unhandled.
     */
    private var commentBarFragment: HostFragment? = null
    @Inject lateinit var postsRepository: PostsRepositoryV2
    @Inject lateinit var commentsRepository: CommentsRepositoryV2
    @Inject lateinit var accountRepository: AccountRepository

    @Inject lateinit var deepLinkExecutor: DeepLinkExecutor
    @Inject lateinit var appRepository: AppRepository

    /**
     * Rebuilt on every read, finding snackbarLayout in this fragment's view and error_snackbar in
     * the activity, which is null when the fragment is detached.
     */
    private val messagePipeObserver: MessagePipeHandlerObserver
        get() = createObserver(
            requireView().findViewById<ConstraintLayout>(R.id.snackbarLayout),
            activity?.findViewById(R.id.error_snackbar)
        )

    /**
     * A missing ID falls back to 0.
     */
    private val postId: Long by lazy {
        requireArguments().getLong(ID_KEY, 0)
    }

    private val commentId: String? by lazy {
        // The value "-1" is mapped to null, so "-1" and an absent ID both mean no target comment,
        // while "42" passes through unchanged.
        requireArguments().getString(COMMENT_KEY, null).let { if (it == "-1") null else it }
    }

    private val title: String by lazy {
        // The default also applies when newInstance stored a null title, so this property is never
        // null.
        requireArguments().getString(TITLE_KEY, "")
    }

    private val commentType: CommentType by lazy {
        // Falls back to POST when the key is missing; a stored name that matches no constant makes
        // valueOf throw IllegalArgumentException.
        CommentType.valueOf(requireArguments().getString(COMMENT_TYPE_KEY, CommentType.POST.name))
    }

    /**
     * ViewModelProvider returns the instance already stored for this fragment, so the factory
     * lambda runs only when none exists yet, for example not again after a configuration change.
     */
    val vm: CommentsViewModel by lazy {
        val fac = ViewModelFactory {
            val application = requireContext().applicationContext as Application
            CommentsViewModel(
                application,
                analyticsEventsFacade,
                postsCache,
                heptic,
                discipleEventBus,
                object : PostsRepositoryV2 by postsRepository {
                    // Delegates every other call to postsRepository, but after each emitted like
                    // result also marks the post as liked in commentsRepository so the comment
                    // screen's copy matches.
                    override fun createLike(postId: String): Observable<Either<BasicError, WallPost>> {
                        return postsRepository.createLike(postId).doOnNext {
                            commentsRepository.updatePostLike(
                                postId,
                                true
                            )
                        }
                    }

                    // Mirror of createLike that marks the post as not liked.
                    override fun deleteLike(postId: String): Observable<Either<BasicError, WallPost>> {
                        return postsRepository.deleteLike(postId).doOnNext {
                            commentsRepository.updatePostLike(
                                postId,
                                false
                            )
                        }
                    }
                },
                accountRepository,
                commentsRepository,
                postId,
                appRepository.appFeatures().threadedCommentsEnabled(),
                commentType,
                title,
                commentId,
                true,
                subscriptionVM,
            )
        }
        ViewModelProvider(this, fac)[CommentsViewModel::class.java]
    }

    /**
     * Touching this forces vm to be created; it is first used by bindObservers in onViewCreated
     * and again in onDestroyView.
     */
    val commentsActions: WallFetchHelper by lazy {
        WallFetchHelper(
            this,
            vm.feedController,
            vm,
            deepLinkExecutor,
            accountRepository,
            buttonNavigation
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        paywallNavigation = paywallNavigationFactory.fromFragment(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Clears FLAG_LAYOUT_NO_LIMITS on the activity window so this layout stays inside the
        // system bars; onResume clears it again because other screens can set it in between.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        return inflater.inflate(R.layout.activity_comments_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registered with the view lifecycle, not the fragment lifecycle, so the adapter follows
        // each view instance.
        commentList = CommentEndlessList().also { viewLifecycleOwner.lifecycle.addObserver(it) }
        navigationHandler = AppNavigator.create(requireActivity())
        requireView().requireViewById<DiscipleRecyclerView>(R.id.commentsList).apply {
            layoutManager = LinearLayoutManager(view.context)
            adapter = commentList
        }
        // The view model receives the list's messages.
        commentList?.messagePipe = vm
        // messagePipeObserver is built on access and calls requireView, so it must not be touched before the
        // view exists. This line is its first use.
        messagePipeObserver.observePipe(this, vm)

        val navigator = navigationHandler
        observeViewModel(navigator)
        val subsState = vm.subscriptionState
        subsState.observe(viewLifecycleOwner) { handleSubscriptionEvent(it) }
        commentsActions.bindObservers(this)

        vm
            .let {
                // Each reaction item opens the post editor in EDIT mode. Inside the lambda it is
                // the item, while the trailing it passed to subscribeFunction is the view model.
                // enterY subtracts the navigation bar height, truncated to an Int, from the
                // anchor's y: anchor [120, 800] with a height of 56.7 gives enterX 120 and enterY
                // 744.
                val commentInfo = it.feedController.getReactionStream()
                subscribeFunction(
                    VIEW,
                    commentInfo,
                    {

                        postOnWallNavigation.openPostOnWall(
                            this,
                            PostOnWallFragment.Args(
                                groupKey = it.postGroup,
                                mode = PostOnWallFragment.Mode.EDIT,
                                postId = it.postId.toLong(),
                                text = it.postContent,
                                chooseGroup = false,
                                enterX = it.anchor[0],
                                enterY = it.anchor[1] - resources.getDimension(R.dimen.navigation_bar_height)
                                    .toInt(),
                                attachments = it.mentions,
                                scheduledAt = it.scheduledAt,
                            )
                        )
                    },
                    it
                )
            }

        // Any group-name emission leaves this screen through navigateUp, and errors are only
        // logged. The switch to the main thread is needed because navigation must run there.
        vm
            .feedController
            .getGroupNameStream()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = PostDeletedErrorLogger,
                onNext = { findNavController().navigateUp() }
            )
            .addTo(trash)

        requireView().requireViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            vm.loadComments()
        }

        // Hides the activity's floating button, which belongs to other screens.
        activity?.findViewById<DFloatingActionButton>(R.id.floating_button)?.visibility = View.GONE
        // Runs after all observers are bound so the first results reach the list and the spinner.
        vm.loadComments()
    }

    override fun onResume() {
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        super.onResume()
        // Counted on every resume, including returns from the editor or the paywall.
        vm.trackPostView()
        hideBottomNav()
    }

    override fun onDestroy() {
        super.onDestroy()

        disposeScope(CREATE)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // super runs first, but the view is still reachable here; detaching the adapter stops the
        // RecyclerView holding it after the view is gone.
        requireView().requireViewById<DiscipleRecyclerView>(R.id.commentsList).adapter = null

        commentList = null
        commentsActions.showViewState()
        // The view model outlives the view, so its link to the commenting bar fragment is dropped
        // here.
        vm.listener = null
        disposeScope(VIEW)

        clearTrash()
    }

    /**
     * Returns View.GONE, and hideBottomNav and setActionBarSettings assign the result directly as
     * the bottom navigation visibility.
     */
    override fun getSpanCount(): Int = View.GONE

    /**
     * Theme color applied as the system navigation bar color in setActionBarSettings.
     */
    override fun getResourceId() = appComponent().getColor("post_background")

    /**
     * The commenting bar gets the first chance at the press; if it does not consume it, the
     * keyboard is hidden and false lets the host handle the press.
     */
    override fun handleBackPressed(): Boolean {
        val handledBack = commentBarFragment?.handleBackPressed() ?: false

        if (!handledBack) {
            hideFragmentKeyboard()
        }

        return handledBack
    }

    /**
     * Returns false, so setActionBarSettings always takes the branch that clears the toolbar
     * scroll flags.
     */
    private fun isEditingEnabled() = false

    /**
     * The paywall gets the required plans plus the premium plan as a set of names, so a premium
     * plan already in the list appears once. On success the comments reload before the event
     * navigates, and Dismiss triggers an email confirmation check.
     */
    private fun handleSubscriptionEvent(d: SubscriptionVMEvents) {
        if (d is SubscriptionVMEvents.SubscriptionDialog) {
            paywallNavigation.launch(
                d.requiredSubscriptions.plus(SubscriptionPlan.premiumPlan)
                    .map { it.name }
                    .toSet()
            ) {
                if (it is PaywallNavigation.Result.Success) {
                    vm.loadComments()
                    d.navigate()
                }
            }
        } else if (d is SubscriptionVMEvents.Dismiss) {
            checkEmailConfirmedInFragment()
        }
    }

    private fun loadingStateChange(isLoading: Boolean) {
        requireView().requireViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = isLoading
    }

    private fun observerHighlightCommment(event: SingleUseEvent<String?>) {
        // Only content not yet handled is passed to the scroll, and a null result does nothing, so
        // a redelivered event does not scroll again.
        event.contentIfNotHandled?.also { observerScrollToComment(it) }
    }

    private fun observerScrollToComment(id: String) {
        // Offset 0 puts the comment at the top of the list. With no adapter the position falls
        // back to 0, and any other layout manager is ignored.
        when (val layoutManager = requireView().requireViewById<DiscipleRecyclerView>(R.id.commentsList).layoutManager) {
            is LinearLayoutManager -> layoutManager.scrollToPositionWithOffset(commentList?.indexOfId(id) ?: 0, 0)
            else -> {
                /** do nothing **/
            }
        }
    }

    /**
     * Same plan set as handleSubscriptionEvent, built from the post's required plans; success only
     * reloads the comments.
     */
    private fun openPaywallWithComments(post: WallPost) {
        paywallNavigation.launch(
            post.requiredPlans
                .plus(SubscriptionPlan.premiumPlan)
                .map { it.name }
                .toSet()
        ) {
            if (it is PaywallNavigation.Result.Success) {
                vm.loadComments()
            }
        }
    }

    private fun refreshList(data: UIReadyListData) {
        commentList?.updateItems(data.items, false)
    }

    private fun setActionBarSettings(n: ActionBarSettings) {
        (activity as? BaseActionBarActivity)?.apply {
            actionBarComponent.applySettings(this, n)
        }
        activity?.findViewById<View>(R.id.actionbar_layout)?.visibility = View.VISIBLE
        activity?.findViewById<BottomNavigationView>(R.id.bottom_nav_view)
            ?.visibility = getSpanCount()

        // This assignment decides the final visibility, hiding the action bar when the settings
        // disable the toolbar.
        activity?.findViewById<View>(R.id.actionbar_layout)
            ?.visibility = if (n.toolBarEnabled) View.VISIBLE else View.GONE

        requireActivity().setNavigationBarColor2(getResourceId())

        ( activity?.findViewById<Toolbar>(R.id.tb)
            ?.layoutParams as AppBarLayout.LayoutParams? )?.apply {
            // The params are assigned back to the toolbar because setting layoutParams requests a
            // new layout; changing the flags in place would not.
            if (isEditingEnabled()) {
                this.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                activity
                    ?.findViewById<Toolbar>(R.id.tb)
                    ?.layoutParams = this
            } else {
                this.scrollFlags = 0
                activity
                    ?.findViewById<Toolbar>(R.id.tb)
                    ?.layoutParams = this
            }
        }
    }

    private fun hideBottomNav() {
        activity?.findViewById<BottomNavigationView>(R.id.bottom_nav_view)
            ?.visibility = getSpanCount()
    }

    /**
     * All Rx subscriptions here use the VIEW scope, which is disposed in onDestroyView, and each
     * passes vm as the last argument.
     */
    private fun observeViewModel(navigator: AppNavigator) {
        observe(vm.elements, callbackObserver(::refreshList))
        observe(vm.loadingState, callbackObserver(::loadingStateChange))
        observe(vm.postLive, callbackObserver(::setActionBarSettings))

        subscribeFunction(
            VIEW,
            vm.commentsWidget.hashTagSubject,
            {
                commentsActions.navigateToTagIfChanged(navigator, requireActivity(), it)
            },
            vm
        )

        subscribeFunction(
            VIEW,
            vm.commentsWidget.userClickSubject,
            { commentsActions.openUserPage(navigator, it) },
            vm
        )

        subscribeFunction(
            VIEW,
            vm.commentsWidget.profileSubject,
            { commentsActions.handleExternalLink(it) },
            vm
        )

        subscribeFunction(
            VIEW,
            vm.commentsWidget.imageGallerySubject,
            { commentsActions.showImageGallery(navigator, it) },
            vm
        )

        subscribeFunction(
            VIEW,
            vm.commentsWidget.videoSubject,
            { commentsActions.openVideo(navigator, it) },
            vm
        )

        subscribeFunction(
            VIEW,
            vm.commentsWidget.gifSubject,
            { commentsActions.showImage(navigator, it) },
            vm
        )

        subscribeFunction(
            VIEW,
            vm.commentsWidget.userIdSubject,
            { commentsActions.openLatestUserPage(navigator, it) },
            vm
        )

        // When the view model signals show more, any edit in progress in the commenting bar is
        // cleared.
        subscribeFunction(VIEW, vm.showMoreRelay, {
            clearCommentBarEdit()
        }, vm)

        // Both paths scroll: highlightRelay does so for every id, while highlightIds goes through
        // the single-use event check.
        subscribeReference(VIEW, vm.highlightRelay, ::observerScrollToComment, vm)
        observe(vm.highlightIds, callbackObserver(::observerHighlightCommment))

        // Only a true value adds the bar; false or null leaves any existing bar in place.
        observe(vm.commentable) {
            if (it == true) {
                addCommentingBar()
            }
        }

        // Each post from the feed controller opens the paywall for that post's plans.
        subscribeReference(VIEW, vm.feedController.getPostStream(), ::openPaywallWithComments, vm)
    }

    private fun clearCommentBarEdit() {
        commentBarFragment?.clearEdit()
    }

    private val commentingBarContainerId: Int
        get() = R.id.commenting_bar_container

    private fun addCommentingBar() {
        // The transaction below must not be committed once state is saved, because commit would
        // then throw IllegalStateException, and it needs a live activity and an attached fragment.
        if (activity != null && activity?.isFinishing != true && !isStateSaved && isAdded) {
            // Reuses a bar already in the container, such as one restored by the child manager, so
            // repeated true values or recreation do not add a second one.
            commentBarFragment =
                childFragmentManager.findFragmentById(commentingBarContainerId) as HostFragment?

            if (commentBarFragment == null) {
                // Posts use the posts asset type, and every other comment source uses files.
                val assetType = if (commentType == CommentType.POST) {
                    AssetType.posts
                } else {
                    AssetType.files
                }
                commentBarFragment = HostFragment.newInstance(postId, assetType)
                childFragmentManager
                    .beginTransaction()
                    .replace(
                        commentingBarContainerId, commentBarFragment!!,
                        HostFragment::class.java.simpleName
                    ).commit()
            }

            // Set on each call so the view model addresses the current bar, whether it was reused
            // or newly created.
            vm.listener = commentBarFragment

            // Selecting a comment in the bar tells the view model to select it by id, with false
            // as the second argument; errors are only logged.
            commentBarFragment?.commentIdStream()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeBy(
                    onError = ResetEditErrorLogger,
                    onNext = { vm.selectComment(it.toString(), false) }
                )
                ?.addTo(trash)
        }
    }

    /**
     * Named error handler so failures in the group-name stream are reported under a fixed tag
     * instead of crashing the subscription.
     */
    private object PostDeletedErrorLogger : (Throwable) -> Unit {
        override fun invoke(p1: Throwable) {
            captureException(CommentsFragmentV2::class, p1, "CommentsFragment#postDeleted")
        }
    }

    /**
     * Same pattern for the commenting bar's comment-id stream.
     */
    private object ResetEditErrorLogger : (Throwable) -> Unit {
        override fun invoke(p1: Throwable) {
            captureException(CommentsFragmentV2::class, p1, "CommentsFragment#resetEditComment")
        }
    }
}
