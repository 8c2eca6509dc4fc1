/*
 * Binds a fragment's live stream player layout to a LiveStreamViewModel and keeps its views in
 * step with two LiveData streams. The class is registered as a lifecycle observer: ON_CREATE looks
 * up the views and starts observing, and ON_DESTROY tells the view model to release the surface.
 * Availability states decide between a paywall overlay and the video surface, while player states
 * drive the status text, the progress indicator and whether the surface is shown. Clicks on the
 * paywall views are passed to onPaywallClicked with the plans that gate the stream.
 */
package uk.co.valroro.domain.livechat

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.billing.SubscriptionPlan
import app.chat.LiveStreamState2 as LiveStreamState
import app.chat.LiveStreamViewModel
import app.nav.AppNavigator
import app.theme.ColorRole
import com.bambuser.broadcaster.SurfaceViewWithAutoAR
import kotlin.math.roundToInt
import paywall.premiumLabel as badgeText
import paywall.loadIcon as loadBadgeIcon
import paywall.rotateOnLayout
import uk.co.valroro.cvgnation.R

class LiveStreamPlayerView(
    private val fragment: Fragment,
    private val liveStreamViewModel: LiveStreamViewModel,
    private val onPaywallClicked: (List<SubscriptionPlan>) -> Unit
) : LifecycleEventObserver {

    /**
     * Lazy because requireView throws until the fragment's view exists; the first read happens in
     * observeLiveData, once ON_CREATE has arrived.
     */
    private val rootViewLazy = lazy { fragment.requireView() }
    private val rootView: View
        get() = rootViewLazy.value

    private lateinit var surface: SurfaceViewWithAutoAR
    private lateinit var streamInfo: TextView
    private lateinit var progressBar: View
    private lateinit var playerController: AppNavigator
    /**
     * These views are nullable and accessed with ?. so layouts without them still bind, unlike the
     * four lateinit views above.
     */
    private var livePlayer: View? = null
    private var ribbonTop: View? = null
    private var premiumContentCta: View? = null
    private var premiumContent: TextView? = null
    private var premiumOverlay: Group? = null
    private var ribbonImage: ImageView? = null
    private var ribbonText: TextView? = null

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            observeLiveData(source)
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            liveStreamViewModel.clearSurfaceView()
        }
    }

    /**
     * bindViews must run before either observer is registered, because the callbacks read the
     * lateinit views.
     */
    private fun observeLiveData(lifecycleOwner: LifecycleOwner) {
        val activity = fragment.requireActivity()
        playerController = AppNavigator.create(activity)

        bindViews(rootView)

        liveStreamViewModel.playerState.observe(lifecycleOwner) { state ->
            state?.renderState()
        }
        // States other than Available are ignored, so the views keep whatever the last state
        // showed.
        liveStreamViewModel.state.observe(lifecycleOwner) { state ->
            if (state !is LiveStreamViewModel.State.Available) {
                return@observe
            }
            when (state) {
                is LiveStreamViewModel.State.Available.BehindPaywall -> updateContent(state.requiredSubscriptions)
                is LiveStreamViewModel.State.Available.PreparingStream -> {
                    updateContent(emptyList())
                    // updateContent with an empty list hides the stream info, so it is shown again
                    // here afterwards to display the preparing message.
                    setStreamInfoText(state.message)
                    setStreamInfoVisibility(true)
                    setProgressVisibility(false)
                }
                is LiveStreamViewModel.State.Available.StreamReady -> {
                    updateContent(emptyList())
                    setStreamInfoVisibility(false)
                    setProgressVisibility(false)
                    bindBroadcastPlayer(state)
                }
            }
        }
    }

    private fun bindViews(rootView: View) {
        surface = rootView.findViewById<SurfaceViewWithAutoAR>(R.id.surface)!!
        livePlayer = rootView.findViewById(R.id.live_stream_player)
        streamInfo = rootView.findViewById<TextView>(R.id.stream_info)!!
        progressBar = rootView.findViewById<View>(R.id.progress_stream)!!
        ribbonTop = rootView.findViewById(R.id.ribbon_top)
        ribbonTop?.let {
            it.rotateOnLayout()
        }
        ribbonText = rootView.findViewById(R.id.ribbon_text)
        ribbonImage = rootView.findViewById(R.id.ribbon_image)
        // The overlay starts hidden until updateContent decides whether the stream is paywalled.
        premiumOverlay = rootView.findViewById<Group>(R.id.premium_overlay_player)?.apply {
            visibility = View.GONE
        }
        premiumContent = rootView.findViewById(R.id.premium_content)
        premiumContentCta = rootView.findViewById(R.id.premium_content_cta)
    }

    /**
     * Any non-empty list counts as premium and only its first plan feeds the badge. For one plan:
     * overlay visible, surface GONE, stream info hidden and the background is the POST_DETAIL
     * color with alpha playerHeight. For an empty list the surface shows and the background is
     * opaque black.
     */
    private fun updateContent(premiumSubscriptions: List<SubscriptionPlan>) {
        val premium = premiumSubscriptions.isNotEmpty()
        val plan = premiumSubscriptions.firstOrNull()
        premiumOverlay?.visibility = if (premium) View.VISIBLE else View.GONE
        // With no plan the ribbon text is set to null, which clears it.
        ribbonText?.text = plan?.badgeText(rootView.context)
        if (ribbonImage != null && plan != null) {
            plan.loadBadgeIcon(ribbonImage!!)
        }
        surface.visibility = if (premium) View.GONE else View.VISIBLE
        setStreamInfoVisibility(!premium)
        livePlayer?.background = ColorDrawable(
            if (premium) ColorUtils.setAlphaComponent(
                ColorRole.POST_DETAIL.colorInt(rootView.context),
                playerHeight
            ) else Color.BLACK
        )
        // Listeners are reattached on every update so clicks report the latest plan list, an empty
        // one included.
        setClickListeners(premiumSubscriptions)
    }

    /**
     * setStreamInfoText returns Unit, which is non-null, so the elvis branch runs only when the
     * status text is null or blank.
     */
    private fun LiveStreamState.renderState() {
        getStatusText(rootView.context)?.takeIf {
            !it.isBlank()
        }?.let(this@LiveStreamPlayerView::setStreamInfoText)?.apply {
            setStreamInfoVisibility(true)
        } ?: setStreamInfoVisibility(false)

        setProgressVisibility(isBufferingOrFailed())

        // INVISIBLE rather than GONE keeps the surface's space in the layout after the stream
        // finishes.
        surface.visibility = if (this == LiveStreamState.Finished) View.INVISIBLE else View.VISIBLE
    }

    private fun setStreamInfoText(text: CharSequence?) {
        streamInfo.text = text
    }

    private fun bindBroadcastPlayer(state: LiveStreamViewModel.State.Available.StreamReady) {
        val player = state.player

        player.setSurfaceView(surface)
        // Assumes the surface sits directly in a ConstraintLayout; the cast throws otherwise.
        val layoutParams = surface.layoutParams as ConstraintLayout.LayoutParams

        layoutParams.dimensionRatio = state.dimensionRatio
        // Assigning the params back requests a new layout so the changed dimension ratio takes
        // effect.
        surface.layoutParams = layoutParams
    }

    private fun setClickListeners(premiumSubscriptions: List<SubscriptionPlan>) {
        // Every paywall view shares this callback, so all three report the same list.
        fun onClicked() = onPaywallClicked(premiumSubscriptions)

        premiumContent?.setOnClickListener { onClicked() }
        premiumContentCta?.setOnClickListener { onClicked() }
        ribbonTop?.setOnClickListener { onClicked() }
    }

    private fun setStreamInfoVisibility(visible: Boolean) {
        streamInfo.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setProgressVisibility(visible: Boolean) {
        progressBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * playerHeight is shared by every instance and computed once.
     */
    companion object {
        // Alpha applied to the player background color while the stream is behind a paywall.
        private val playerHeight = 51.0.roundToInt()
    }
}
