/*
 * Shows a post's wall items in a RecyclerView by mapping each item class to a view type number and
 * creating the matching holder for it. Video holders start playing when bound and pause when
 * detached or recycled. updateFirstVisiblePlayer resumes or pauses whichever video holder sits at
 * the first visible position. Every video holder gets the shared CompositeDisposable and registers
 * its own release in it, so detaching the adapter from its RecyclerView releases all players. The
 * listener and onHeaderClick are read when a holder is built, so they should be set before holders
 * are created.
 */
package app.feed.immersive

import androidx.media3.ui.AspectRatioFrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.nav.AppNavigator
import paywall.PaywallNavigation
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.deeplink.DeepLinkArgumentsFactory
import uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor
import uk.co.valroro.disciple.core.repository.video.VideoRepository
import uk.co.valroro.feature.analytics.AnalyticsEventsFacade
import view.inflateChild
import java.util.NoSuchElementException
import android.view.ViewGroup
import io.reactivex.disposables.CompositeDisposable

class ImmersiveAdapter(
    private val layoutManager: LinearLayoutManager,
    private val analyticsEventsFacade: AnalyticsEventsFacade,
    private val deepLinkExecutor: DeepLinkExecutor,
    private val videoRepository: VideoRepository,
    private val compositeDisposable: CompositeDisposable,
    private val accountProvider: PaywallNavigation?,
    private val navigationHandler: AppNavigator
) : ListAdapter<WallItem, RecyclerView.ViewHolder>(WallItem.ItemDiffCallback) {
    /**
     * Passed to each header holder as its pager when that holder is created, so changing it later
     * doesn't reach existing headers. Image clicks read it at click time instead.
     */
    var listener: ImmersiveListener? = null
    private val deepLinkArgumentsFactory = DeepLinkArgumentsFactory()

    /**
     * Copied into each header holder at creation, so a later assignment only affects headers
     * created afterwards.
     */
    var onHeaderClick: (() -> Unit)? = null

    /** Scrolls this post's list back to its header. */
    var onScrollToTop: (() -> Unit)? = null

    private var onRetry: (() -> Unit)? = null

    fun onRetry(callback: () -> Unit) {
        onRetry = callback
    }

    /**
     * Disposing the shared container runs the release that each video holder registered, which
     * stops pending URL loads and frees the players.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        compositeDisposable.dispose()
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Web holders run handleClick every time they come back on screen, not only when they are
        // first bound.
        if (holder is WebPostViewHolder) holder.handleClick()
    }

    /**
     * A video that scrolls out of view stops, but its player is kept so resumeAt can continue it
     * later.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        (holder as? VideoViewHolder)?.pause()
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as? VideoViewHolder)?.pause()
    }

    /**
     * Only the first visible position is checked. If that row is a header, image or web item, or
     * isn't laid out yet, the call does nothing. When visible is true, resumeAt is called without
     * a position, so playback continues from the player's current state.
     */
    fun updateFirstVisiblePlayer(
        layoutManager: LinearLayoutManager,
        recyclerView: RecyclerView,
        visible: Boolean
    ) {
        (
            recyclerView.findViewHolderForAdapterPosition(layoutManager.findFirstVisibleItemPosition()) as? VideoViewHolder ?: return
            ).run {
            if (visible) {
                resumeAt()
            } else {
                pause()
            }
        }
    }

    /**
     * These numbers must match the branches in onBindViewHolder and onCreateViewHolder: 0 header,
     * 1 video, 2 web, 3 image. Any other WallItem subclass throws.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is PostElementVideo -> 1
        is PostElementHeader -> 0
        is PostElementWeb -> 2
        is PostElementImage -> 3
        else -> throw NoSuchElementException("We have received null item at position=$position")
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val item = getItem(position)

        // Dispatch uses the holder's view type, which getItemViewType derived from the same item,
        // so each cast matches the item's class.
        when (holder.itemViewType) {
            0 -> {
                (holder as PostHeaderHolder).bind(item as PostElementHeader, position, itemCount)
            }

            1 -> {
                (holder as? VideoViewHolder)
                    ?.run {
                        // If the item has no video, this returns from onBindViewHolder without
                        // binding or resuming, and the holder keeps whatever it showed before.
                        bind((item as? PostElementVideo)?.video?.id ?: run { return })
                        // autoplay whenever user scrolls to the item
                        resumeAt()
                    }
            }

            2 -> (holder as WebPostViewHolder).apply {
                setPostElementWeb(item as PostElementWeb)
            }

            3 -> {
                (holder as ImageViewHolder).onBind((item as PostElementImage).image)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // View type 2 has no branch of its own and falls through to the web holder in the else
        // branch.
        return when (viewType) {
            0 -> PostHeaderHolder(
                itemView = parent.inflateChild(R.layout.item_wall_immersive_header),
                actions = accountProvider,
                pager = listener,
                onActionDone = onHeaderClick
            )

            // Zoom resize mode fills the row and crops the video rather than letterboxing it.
            1 -> VideoViewHolder(
                itemView = parent.inflateChild(R.layout.item_wall_immersive_media3_player),
                compositeDisposable = compositeDisposable,
                videoRepository = videoRepository,
                configure = { resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM }
            )

            3 -> {
                ImageViewHolder(
                    itemView = parent.inflateChild(
                        R.layout.item_wall_immersive_image
                    )
                ) {
                    // The listener is looked up at click time, so a listener set after this holder
                    // was created is still used.
                    listener?.onImageClicked()
                }
            }

            // every other view type is a web element
            else -> {
                WebPostViewHolder(
                    view = parent.inflateChild(R.layout.item_wall_immersive_web),
                    layoutManager = layoutManager,
                    deepLinkExecutor = deepLinkExecutor,
                    analyticsEventsFacade = analyticsEventsFacade,
                    navigationHandler = navigationHandler,
                    deepLinkArgumentsFactory = deepLinkArgumentsFactory
                )
            }
        }
    }

    companion object
}
