/*
 * Shows one post's video full screen with ExoPlayer, plus overlay buttons to like, comment on,
 * share and close the post. onViewCreated binds the views, wires the buttons and starts observing
 * the view model. Each successful playbackState from the view model makes renderPlayer build a
 * fresh player, and subscribePlayerStates turns the PlayerView's combined state stream into
 * overlay visibility, one-shot analytics and error dialogs. The fields exoPlayer and disposables
 * are shared by those paths and by the lifecycle callbacks; onDestroyView tracks the abort and
 * then releases the player. Before state is saved, the player is handed to the view model, and
 * renderPlayer seeks to any positionMs it gets back.
 */
package uk.co.valroro.domain.video

import actionbar.ActionBarSettings
import actionbar.updateChrome
import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.navigation.fragment.findNavController
import dagger.hilt.android.AndroidEntryPoint
import dialog.create
import app.divider.SnackbarHelper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import app.core.data.observeEvent as observeNonNull
import app.mediaviewer.PlayerFactory
import app.mediaviewer.PlayerCombinedState
import app.mediaviewer.ShareLinker as ShareFacebook
import share.ShareType
import app.mediaviewer.observeCombinedState
import app.menu.findFloatingButton
import app.nav.AppNavigator
import nav.ShareHelper
import timber.log.Timber
import twitter.TwitterShareBuilder
import ui.AnalyticsEvents
import uk.co.valroro.cvgnation.R
import uk.co.valroro.domain.video.PostVideoPlayerViewModel.ShareResult
import uk.co.valroro.feature.account.ui.checkEmailConfirmedInFragment
import uk.co.valroro.lib.dialog.ThemedDialog
import app.ui.window.enableImmersiveModeForFragment
import app.ui.window.keepScreenOn
import java.util.concurrent.TimeUnit
import javax.inject.Inject

abstract class PostVideoPlayerFragment : Fragment(R.layout.fragment_post_video_player) {

    companion object {
        /**
         * Packs the navigation arguments under fixed keys. postId travels as a String but is later
         * turned into a number with toLong for comments and analytics, so a non-numeric id makes
         * those calls throw NumberFormatException.
         */
        fun createArguments(videoId: String, postId: String, isLiked: Boolean): Bundle {
            return bundleOf(
                "videoId" to videoId,
                "postId" to postId,
                "liked" to isLiked
            )
        }
    }

    /**
     * The view model is scoped to this fragment, so its LiveData and saved position outlive view
     * recreation but not the fragment.
     */
    private val viewModel: PostVideoPlayerViewModel by viewModels()
    @Inject lateinit var shareHelper: ShareHelper
    @Inject lateinit var shareFacebook: ShareFacebook
    @Inject lateinit var postTracker: AnalyticsEvents
    /**
     * Null before the first successful playbackState and again after onDestroyView, which is why
     * every lifecycle callback reaches it through a safe call.
     */
    private var exoPlayer: ExoPlayer? = null
    @Inject lateinit var exoPlayerFactory: PlayerFactory
    private lateinit var rootView: ViewGroup
    private lateinit var videoControlsOverlay: View
    private lateinit var playbackProgressBar: ProgressBar
    private lateinit var playbackStateInfo: TextView
    private lateinit var playerView: PlayerView
    private lateinit var postVideoOptionsLayout: View
    private lateinit var videoCommentButton: LinearLayout

    private lateinit var shareAllButton: ImageView
    private lateinit var shareFbButton: ImageView
    private lateinit var tweetButton: ImageView
    private lateinit var postVideoDivider: View
    private lateinit var shareLabel: TextView
    private lateinit var postVideoOptionsBottom: View

    private lateinit var overlayLikeButton: ProgressLikeButton
    private lateinit var overlayCloseButton: View
    private lateinit var cornerLikeButton: ProgressLikeButton
    private lateinit var snackbars: SnackbarHelper

    /**
     * Holds only the subscriptions tied to the current player's state stream. It is cleared when a
     * new player is set up and in onDestroyView, so a replaced or released player no longer drives
     * these views.
     */
    private val disposables = CompositeDisposable()

    /**
     * Every lookup is forced with !!, so a layout without one of these ids fails at view creation.
     * This must run before any setup method, because they all read these lateinit fields.
     */
    private fun bindViews(root: View) {
        rootView = root.findViewById(R.id.root)!!
        videoControlsOverlay = root.findViewById(R.id.video_controls_overlay)!!
        playbackProgressBar = root.findViewById(R.id.playback_progress_bar)!!
        playbackStateInfo = root.findViewById(R.id.playback_state_info)!!
        playerView = root.findViewById(R.id.playerView)!!
        postVideoOptionsLayout = root.findViewById(R.id.post_video_options)!!
        videoCommentButton = root.findViewById<LinearLayout>(R.id.video_comment_button)!!

        shareAllButton = root.findViewById<ImageView>(R.id.video_share_all_button_image)!!
        shareFbButton = root.findViewById<ImageView>(R.id.video_share_fb_button_image)!!
        tweetButton = root.findViewById<ImageView>(R.id.video_share_twitter_button_image)!!
        postVideoDivider = root.findViewById(R.id.post_video_divider)!!
        shareLabel = root.findViewById(R.id.share_label)!!
        postVideoOptionsBottom = root.findViewById(R.id.post_video_options_bottom)!!
        overlayLikeButton = root.findViewById(R.id.overlay_like_button)!!
        overlayCloseButton = root.findViewById(R.id.overlay_close_button)!!
        cornerLikeButton = root.findViewById(R.id.corner_like_button)!!
    }

    /**
     * Applied in onDestroyView to undo the sensor orientation set in onViewCreated, returning the
     * host activity to portrait.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private fun lockPortraitOrientation() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    private fun lockSensorOrientation() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    /**
     * Both streams carry a success-or-failure value: success renders, and failure shows a
     * snackbar. It is called last in onViewCreated, so views and snackbars already exist when the
     * first value arrives.
     */
    private fun observeViewModel() {
        viewModel.playbackState.observe(
            viewLifecycleOwner, {
                it.onSuccess(::renderPlayer)
                    .onFailure(snackbars::showError)
            }
        )
        viewModel.postState.observe(
            viewLifecycleOwner, {
                it.onSuccess(::updatePostState)
                    .onFailure(snackbars::showError)
            }
        )
    }

    /**
     * Maps the player state to overlay visibility. Examples: READY while playing hides spinner,
     * overlay and options and leaves the corner like button as it was; BUFFERING always shows
     * spinner and overlay; ENDED with the controller not fully shown reveals the overlay and post
     * options and hides the corner like button.
     */
    private fun updatePageState(state: PlayerCombinedState) {
        when (state.playbackState) {
            Player.STATE_IDLE -> {
                setPlaybackProgressVisible(false)
                videoControlsOverlay.isVisible = !state.isControllerFullyVisible
                postVideoOptionsLayout.isVisible = false
                cornerLikeButton.isVisible = !state.isControllerFullyVisible
            }
            Player.STATE_BUFFERING -> {
                setPlaybackProgressVisible(true)
                videoControlsOverlay.isVisible = true
                postVideoOptionsLayout.isVisible = false
                cornerLikeButton.isVisible = false
            }
            Player.STATE_READY -> {
                if (state.isPlaying) {
                    setPlaybackProgressVisible(false)
                    videoControlsOverlay.isVisible = false
                    postVideoOptionsLayout.isVisible = false
                } else {
                    setPlaybackProgressVisible(false)
                    videoControlsOverlay.isVisible = !state.isControllerFullyVisible
                    postVideoOptionsLayout.isVisible = false
                    cornerLikeButton.isVisible = !state.isControllerFullyVisible
                }
            }
            Player.STATE_ENDED -> {
                setPlaybackProgressVisible(false)
                videoControlsOverlay.isVisible = !state.isControllerFullyVisible
                postVideoOptionsLayout.isVisible = !state.isControllerFullyVisible
                cornerLikeButton.isVisible = false
            }
        }
    }


    /**
     * The abort is tracked before release because it reads the player's current position.
     * Disposables are cleared first, so no late state update touches views being torn down.
     */
    override fun onDestroyView() {
        lockPortraitOrientation()
        disposables.clear()
        trackVideoPlayAbort()
        exoPlayer?.release()
        exoPlayer = null
        super.onDestroyView()

    }

    /**
     * Clears the loading spinners that onLikeClick switched on, so any post state success ends a
     * pending like. The corner like button's visibility is also set by updatePageState; whichever
     * runs later wins.
     */
    private fun updatePostState(state: PostVideoPlayerViewModel.PostState) {
        cornerLikeButton.setLoading(false)
        overlayLikeButton.setLoading(false)
        overlayLikeButton.isVisible = state.allowLiking
        cornerLikeButton.isVisible = state.allowLiking
        videoCommentButton.isVisible = state.allowCommenting
        postVideoDivider.isVisible = state.allowSharing
        shareLabel.isVisible = state.allowSharing
        postVideoOptionsBottom.isVisible = state.allowSharing
    }

    /**
     * Sends each ShareResult subtype to its own sharing path: Facebook link share, the generic
     * post share with author and content, or a Twitter share of the URL.
     */
    private fun handleShareResult(shareResult: PostVideoPlayerViewModel.ShareResult) {
        when (shareResult) {
            is ShareResult.Facebook -> shareFacebook.shareLink(shareResult.url)
            is ShareResult.Post -> shareHelper.sharePost(
                shareResult.url,
                shareResult.author,
                requireActivity(),
                shareResult.content
            )
            is ShareResult.Twitter -> TwitterShareBuilder(requireActivity())
                .url(shareResult.url).share()
        }
    }

    /**
     * Closing goes through the activity's back dispatcher, so it behaves exactly like a system
     * back press.
     */
    private fun setupCloseButton() {
        overlayCloseButton.setOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }

    /**
     * Both like buttons trigger the same action, and likedState sets the selected flag on both,
     * keeping them in step.
     */
    private fun setupLikeButtons() {
        cornerLikeButton.setOnClickListener {
            onLikeClick()
        }

        overlayLikeButton.setOnClickListener {
            onLikeClick()
        }
        viewModel.likedState.observe(viewLifecycleOwner) {
            overlayLikeButton.isSelected = it
            cornerLikeButton.isSelected = it
        }
    }

    /**
     * Spinners stay on until the next successful postState reaches updatePostState.
     */
    private fun onLikeClick() {
        cornerLikeButton.setLoading(true)
        overlayLikeButton.setLoading(true)
        viewModel.like()
    }

    /**
     * Opens comments only when the email-confirmation check returns true; otherwise the click does
     * nothing here.
     */
    private fun setupCommentButton() {
        videoCommentButton.setOnClickListener {
            if (checkEmailConfirmedInFragment()) {
                AppNavigator.create(requireActivity()).openPostComments(viewModel.postId.toLong(), true)
            }
        }
    }

    private fun setupShareButtons() {

        // we need to store share type in order to be able to generate
        // error for selected share type
        var shareType: ShareType? = null

        shareFbButton.setOnClickListener {
            shareType = ShareType.FACEBOOK
            viewModel.share2(ShareType.FACEBOOK)
        }

        tweetButton.setOnClickListener {
            shareType = ShareType.TWITTER
            viewModel.share2(ShareType.TWITTER)
        }

        shareAllButton.setOnClickListener {
            shareType = ShareType.ALL
            viewModel.share2(ShareType.ALL)
        }
        // On failure, the retry button repeats share2 with the type last tapped.
        viewModel.shareResult.observeNonNull(viewLifecycleOwner) { shareResultOutcome ->
            shareResultOutcome
                .onSuccess ( ::handleShareResult )
                .onFailure {
                    shareType?.let { type ->
                        createErrorDialog {
                            viewModel.share2(type)
                        }.show()
                    }
                }
        }
    }

    /**
     * The previous player is released before a new one is created, so repeated playbackState
     * emissions never leave two live players. The factory gets two blocks with the player as
     * receiver: one attaches it, resubscribes and loads the media, and the other prepares it.
     */
    private fun renderPlayer(playbackState: PostVideoPlayerViewModel.PlaybackState) {
        with(playerView) {
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            useController = true
            showController()
        }
        exoPlayer?.release()
        exoPlayer = exoPlayerFactory.createPlayer(
            requireActivity(),
            {
                playWhenReady = true
                playerView.player = this
                // Drops the subscriptions of the previous player before subscribing to the new
                // one.
                disposables.clear()
                subscribePlayerStates()
                // The media list is loaded with its position reset, then any saved position is
                // applied; for example, positionMs 42000 resumes at 42 s.
                setMediaItems(listOf(MediaItem.fromUri(playbackState.uri)), true)
                playbackState.positionMs?.let { seekTo(it) }
            },
            {
                prepare()
            }
        )
    }

    /**
     * The spinner and its state text are always shown or hidden together.
     */
    private fun setPlaybackProgressVisible(isVisible: Boolean) {
        playbackProgressBar.isVisible = isVisible
        playbackStateInfo.isVisible = isVisible
    }

    /**
     * share() lets one upstream subscription feed the four subscribers below, and
     * distinctUntilChanged drops repeated equal states. Each one-shot stream uses filter, take(1)
     * and firstOrError: it succeeds on the first match, and if the stream completes without a
     * match it errors with NoSuchElementException, which goes to logError.
     */
    private fun subscribePlayerStates() {
        val playerState = playerView.observeCombinedState()
            .distinctUntilChanged()
            .share()
        val timbered = playerState.doOnNext { Timber.d(it.toString()) }

        val readyState =
            timbered
                .filter { it.playbackState == Player.STATE_READY }
                .take(1)
                .firstOrError()
                .doOnSuccess { Timber.d("Consumed first instance of STATE_ENDED") }

        val endedState =
            timbered
                .filter { it.playbackState == Player.STATE_ENDED }
                .take(1)
                .firstOrError()
                .doOnSuccess {
                    Timber.d("Consumed first instance of STATE_ENDED")
                }

        // Selects the first state carrying a playback exception, whatever its playback state is.
        val idleState =
            timbered
                .filter { it.playbackException != null }
                .take(1)
                .firstOrError()
                .doOnSuccess {
                    Timber.d("Consumed first instance of STATE_READY")
                }


        // On a player error: log it, show the controls, refresh the overlays and offer a retry
        // that calls the view model's observeVideoUrl.
        idleState.subscribeBy(
            onError = logError("Failed to consume first instance of STATE_ENDED"),
            onSuccess = { state: PlayerCombinedState ->
                state.playbackException?.let { player ->
                    Timber.e(player, "Player encountered error")
                }
                playerView.showController()
                updatePageState(state)
                createErrorDialog(viewModel::observeVideoUrl).show()
            }
        ).addTo(disposables)

        // Since it takes one item and subscriptions are renewed per player, the play start is
        // tracked at most once for each player built.
        readyState.subscribeBy(
            onError = logError("Failed to consume first instance of STATE_READY"),
            onSuccess = {
                // will log only on initial consume
                postTracker.trackVideoPlayStart(viewModel.postId.toLong(), viewModel.videoId, viewModel.videoId, false)
            }
        ).addTo(disposables)

        // Completion is tracked once per player, and the controls plus end options are shown.
        endedState.subscribeBy(
            onError = logError("Failed to consume first instance of STATE_ENDED"),
            onSuccess = {
                postTracker.trackVideoPlayFinish(viewModel.postId.toLong(), viewModel.videoId, viewModel.videoId, false)
                playerView.showController()
                updatePageState(it)
            }
        ).addTo(disposables)

        // Every distinct state, including the ones consumed above, also refreshes the overlays.
        timbered.subscribeBy(
            onError = logError("Failed to update overlays"),
            onNext = ::updatePageState
        ).addTo(disposables)
    }

    /**
     * Converts the position from milliseconds to whole seconds by truncation, so 61500 ms becomes
     * 61 s; with no player it reports 0.
     */
    private fun trackVideoPlayAbort() {
        val totalSecondsWatched = when (val current = exoPlayer?.currentPosition) {
            null -> 0L
            else -> TimeUnit.MILLISECONDS.toSeconds(current)
        }
        postTracker.trackVideoPlayAbort(
            viewModel.postId.toLong(), viewModel.videoId, viewModel.videoId, false, totalSecondsWatched
        )
    }

    /**
     * Builds an error handler that logs with the given message and also shows the error in a
     * snackbar.
     */
    private fun logError(message: String): (Throwable) -> Unit {
        return {
            Timber.e(it, message)
            snackbars.showError(it)
        }
    }

    /**
     * Builds a dialog whose retry button runs the given action. Callers must call show()
     * themselves.
     */
    private fun createErrorDialog(resolveError: () -> Unit): ThemedDialog {
        return requireContext().create {
            it.message(getString(R.string.something_wrong))
            it.positiveButton(getString(R.string.retry))
            it.onPositive { _ ->
                resolveError()
            }
        }
    }

    /**
     * The screen is kept on for the fragment's whole lifetime, not just while the view exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        keepScreenOn()
    }

    /**
     * Order matters here: views are bound before any setup reads them, and snackbars is created
     * before observeViewModel, whose failure paths use it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lockSensorOrientation()
        enableImmersiveModeForFragment()
        updateChrome(
            ActionBarSettings.createSettingsTitle(view.context).apply {
                toolBarEnabled = false
            },
            false
        )
        findFloatingButton()?.isVisible = false
        bindViews(view)
        snackbars = SnackbarHelper(view)
        setupLikeButtons()
        setupShareButtons()
        setupCommentButton()
        setupCloseButton()
        observeViewModel()
    }

    override fun onPause() {
        exoPlayer?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        exoPlayer?.let {
            if (it.isPlaying) {
                it.play()
            }
        }
    }

    /**
     * Hands the current player to the view model so it can store the position; nothing is saved
     * when no player exists.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        exoPlayer?.let(viewModel::savePlaybackPosition)
        super.onSaveInstanceState(outState)
    }

    @AndroidEntryPoint
    class EntryPoint : VideoPlayerFragmentHiltBase()
}
