/*
 * Shows a live stream player and, in portrait only, a chat panel, both sharing one
 * LiveStreamViewModel scoped to this fragment. onCreate starts that view model with the id from
 * the arguments. onViewCreated finds the views, attaches the player and chat helpers to the view
 * lifecycle, locks portrait, sets up the toolbar and then observes the view model's state. Each
 * state sets whether the player and chat or the progress bar is shown, and may unlock rotation,
 * show an error or offer a retry. Paywall clicks from the player or chat open the paywall and
 * reload the stream after a successful purchase.
 */
package uk.co.valroro.domain.livechat

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import actionbar.ActionBarSettings
import actionbar.ImageDisplayMode
import actionbar.updateChrome
import app.billing.SubscriptionPlan
import app.chat.ChatViewModel
import app.chat.LiveStreamViewModel
import javax.inject.Provider
import app.dialogs.showDialogFromFragment
import app.menu.findFloatingButton
import paywall.PaywallNavigation
import paywall.fragmentPaywallNavigation
import app.divider.SnackbarHelper
import app.ui.window.BaseViewModelFactory as ViewModelFactory
import app.ui.window.setImmersiveModeForFragment
import uk.co.valroro.actionbar.LeftIconMode
import uk.co.valroro.activity.BaseActionBarActivity
import uk.co.valroro.cvgnation.R
import uk.co.valroro.lib.dialog.ThemedDialog

abstract class LiveStreamFragment : Fragment(R.layout.fragment_livestream) {

    /**
     * Read on every access, so it is null when there are no arguments or no such key, and is
     * passed to start unchanged.
     */
    private val argId: String? get() = arguments?.getString("ARG_ID")

    /**
     * Must be assigned before onCreate, because onCreate is the first place that reads
     * liveStreamViewModel; an unassigned lateinit throws on access.
     */
    lateinit var liveStreamViewModelProvider: Provider<LiveStreamViewModel>
    /**
     * Only read when addChatView runs, which happens in portrait only.
     */
    lateinit var chatViewModelProvider: Provider<ChatViewModel>

    /**
     * Lazy, so the provider is read on first use rather than during construction. Scoping to this
     * fragment means the player, the chat and the state observer all get the same instance.
     */
    private val liveStreamViewModel: LiveStreamViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelFactory(liveStreamViewModelProvider::get)
        ).get(LiveStreamViewModel::class.java)
    }

    private var livePlayerView: View? = null
    private var chatView: View? = null
    private var progressBar: View? = null

    private val isPortrait: Boolean
        get() = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    private val paywallPresenter = fragmentPaywallNavigation()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        livePlayerView = view.findViewById(R.id.live_stream_player)
        chatView = view.findViewById(R.id.chat_view)
        progressBar = view.findViewById(R.id.progress_bar)
        // In landscape only the player is added, so no ChatViewModel is created.
        if (isPortrait) {
            addChatView()
        }
        addPlayerView()
        // Rotation starts locked; the state observer unlocks it only once the content is
        // available.
        lockPortrait()
        setupToolbar()

        findFloatingButton()?.visibility = View.GONE
        // Immersive mode is on only in landscape.
        setImmersiveModeForFragment(!isPortrait)

        // Observation starts last, so the views and helpers exist before any state reaches them.
        observeViewState()
    }

    override fun onPause() {
        super.onPause()
        (activity as? BaseActionBarActivity)?.apply {
            pauseMediaPlayer()
            hideLiveStreamBanner()
            hideNotificationBanner()
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private fun lockPortrait() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    private fun observeViewState() {
        // Needs the view, so this must run from onViewCreated or later.
        val snackbarHelper = SnackbarHelper(requireView())
        liveStreamViewModel.state.observe(viewLifecycleOwner) { live ->
            when (live) {
                is LiveStreamViewModel.State.Available -> {
                    // Content behind the paywall keeps the screen locked to portrait.
                    if (!live.isBehindPaywall) {
                        unlockOrientation()
                    }
                    setViewsVisible(true)
                    progressBar?.visibility = View.GONE
                }
                is LiveStreamViewModel.State.Error -> {
                    progressBar?.visibility = View.VISIBLE
                    setViewsVisible(false)
                    snackbarHelper.showError(live.throwable)
                    // A dialog is shown only when the error carries an action; the dialog itself
                    // may be null.
                    live.action?.let {
                        val dialog = createErrorDialog(it)
                        dialog?.show()
                    }
                }
                LiveStreamViewModel.State.Loading -> {
                    progressBar?.visibility = View.VISIBLE
                    setViewsVisible(false)
                }
            }
        }
    }

    /**
     * Premium is removed and the rest are reduced to a set of names; for example, premium plus one
     * plan P gives a set holding only P's name. Only a Success result reloads the stream, and any
     * other result is ignored.
     */
    private fun onPaywallClicked(plans: List<SubscriptionPlan>) {
        paywallPresenter.launch(
            plans
                .minus(SubscriptionPlan.premium)
                .map { it.name }
                .toSet()
        ) { result ->
            when (result) {
                is PaywallNavigation.Result.Success -> {
                    liveStreamViewModel.load()
                }
                else -> Unit
            }
        }
    }

    private fun createErrorDialog(onRetryClicked: () -> Unit): ThemedDialog? {
        return showDialogFromFragment {
            setMessage(getString(R.string.something_wrong))
            setPositiveText(getString(R.string.retry))
            // Retry is tied to the dialog's dismiss listener rather than to the positive button.
            setDismissListener { onRetryClicked.invoke() }
        }
    }

    private fun unlockOrientation() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    private fun setupToolbar() {
        val actionBarConfig = ActionBarSettings.createDefault(hashtag = false).apply {
            imageMode = ImageDisplayMode.TRY_IMAGE_FIRST
            leftIconMode = LeftIconMode.BACK
        }
        updateChrome(actionBarConfig, showNavBar = false, scrollingEnabled = false)
        // The toolbar is hidden in landscape so that the player can fill the screen.
        activity?.findViewById<Toolbar?>(R.id.tb)?.visibility = if (isPortrait) View.VISIBLE else View.GONE
    }

    private fun addChatView() {
        val chatViewModel = ViewModelProvider(
            this,
            ViewModelFactory(chatViewModelProvider::get)
        ).get(ChatViewModel::class.java)
        // Attached to the view lifecycle, so the chat view follows each view creation and
        // destruction rather than the fragment's own lifecycle.
        viewLifecycleOwner.lifecycle.addObserver(LiveStreamChatView(this, chatViewModel, liveStreamViewModel, ::onPaywallClicked))
    }

    private fun addPlayerView() {
        viewLifecycleOwner.lifecycle.addObserver(LiveStreamPlayerView(this, liveStreamViewModel, ::onPaywallClicked))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once for each fragment creation, before any view exists, and is also the first
        // access of the lazy view model.
        liveStreamViewModel.start(argId)
    }

    private fun setViewsVisible(visible: Boolean) {
        if (visible) {
            livePlayerView?.visibility = View.VISIBLE
            chatView?.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the views' layout space, unlike GONE.
            livePlayerView?.visibility = View.INVISIBLE
            chatView?.visibility = View.INVISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume locks the screen to portrait again; only the Available branch of the
        // observer unlocks it.
        lockPortrait()
    }

    class EntryPoint : LiveStreamFragmentBase()

    companion object
}
