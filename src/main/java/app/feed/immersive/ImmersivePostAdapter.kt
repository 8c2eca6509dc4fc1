/*
 * Displays posts as pages, one PostPageHolder per inner list of WallItems, and each page hosts its
 * own vertical RecyclerView driven by an ImmersiveAdapter. Assigning pages rebinds every page.
 * Binding a page hands its items to the inner adapter and records its layout manager and refresh
 * layout by position, so scrollToTopAt and hideRefreshAt can reach that page later. viewPager,
 * eventListener and refreshCallback should be set before holders are created, because creation
 * captures their current values. setCurrentPosition marks one page active and its neighbours
 * inactive through the inner adapter's updateFirstVisiblePlayer.
 */
package app.feed.immersive

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import io.reactivex.disposables.CompositeDisposable
import kotlin.math.abs
import app.nav.AppNavigator
import app.ui.viewpager.getRecyclerView
import paywall.PaywallNavigation
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor
import uk.co.valroro.disciple.core.repository.video.VideoRepository
import uk.co.valroro.feature.analytics.AnalyticsEventsFacade

class ImmersivePostAdapter(
    private val analyticsEventsFacade: AnalyticsEventsFacade,
    @DeepLinkExecutor.FragmentScoped private val deepLinkExecutor: DeepLinkExecutor,
    private val videoRepository: VideoRepository,
    private val navigationHandler: AppNavigator,
) : RecyclerView.Adapter<ImmersivePostAdapter.PostPageHolder>() {

    /**
     * Owns one page: the inner RecyclerView with its adapter and layout manager, plus the
     * pull-to-refresh wrapper. All of these are created in onCreateViewHolder and wired once here.
     */
    class PostPageHolder(
        view: View,
        val adapter: ImmersiveAdapter,
        val layoutManager: LinearLayoutManager,
        val swipeRefreshLayout: SwipeRefreshLayout,
        onRefresh: (() -> Unit)?,
    ) : RecyclerView.ViewHolder(view) {

        private val recyclerView: RecyclerView = view.findViewById(R.id.recycler_view)!!

        init {
            // A null onRefresh leaves the swipe layout with no listener, and each new holder
            // starts with its spinner off.
            swipeRefreshLayout.setOnRefreshListener(onRefresh?.let { SwipeRefreshLayout.OnRefreshListener { it() } })
            swipeRefreshLayout.isRefreshing = false

            recyclerView.layoutManager = layoutManager
            // Without an item animator, list updates from submitList redraw in place instead of
            // animating.
            recyclerView.itemAnimator = null
            // SnapHelper.attachToRecyclerView throws IllegalStateException when a fling listener
            // is already set, so any existing listener is cleared first.
            recyclerView.onFlingListener = null
            // After a fling, a header holder that is snapped to receives the page's element count.
            // With exactly one element and a locked post, PostHeaderHolder opens the paywall.
            createFlingListener { viewHolder -> if (viewHolder is PostHeaderHolder) viewHolder.updatePosition(adapter.itemCount) }
                .attachToRecyclerView(recyclerView)
            adapter.let { recyclerView.adapter = it }
        }

        // Snap helper that reports the holder it is about to settle on after a real fling
        private fun createFlingListener(onSnap: (RecyclerView.ViewHolder) -> Unit) =
            object : PagerSnapHelper() {
                // The snap callback runs only for flings faster than the view's minimum fling
                // velocity on either axis, and only when the target holder is already laid out.
                // Snapping itself is always left to PagerSnapHelper.
                override fun onFling(velocityX: Int, velocityY: Int): Boolean {
                    val minFlingVelocity = recyclerView.minFlingVelocity
                    if (abs(velocityY) > minFlingVelocity || abs(velocityX) > minFlingVelocity) {
                        val targetPosition = findTargetSnapPosition(layoutManager, velocityX, velocityY)
                        if (targetPosition != RecyclerView.NO_POSITION) {
                            recyclerView.findViewHolderForAdapterPosition(targetPosition)?.let { onSnap(it) }
                        }
                    }

                    return super.onFling(velocityX, velocityY)
                }
            }

        /**
         * Forwards to ImmersiveAdapter.updateFirstVisiblePlayer with this page's layout manager
         * and list. It is called for the current page and its neighbours, and with false when the
         * page is recycled.
         */
        fun setActive(active: Boolean) {
            adapter.updateFirstVisiblePlayer(layoutManager, recyclerView, active)
        }
    }

    var viewPager: ViewPager2? = null
    private var context: Context? = null
    /**
     * Shared by every ImmersiveAdapter this adapter creates, and disposed in
     * onDetachedFromRecyclerView.
     */
    private val snapHelper = CompositeDisposable()
    /**
     * Keyed by adapter position and overwritten on each bind, so each entry points at the holder
     * last bound there. Entries are never removed.
     */
    private val layoutManagers = mutableMapOf<Int, LinearLayoutManager>()
    /**
     * Same keying as layoutManagers; used by hideRefreshAt.
     */
    private val refreshLayouts = mutableMapOf<Int, SwipeRefreshLayout>()
    var pages: List<List<WallItem>> = emptyList()
        /**
         * Every assignment, even of an equal list, triggers a full rebind of all pages.
         */
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Swipe listeners take its value when a holder is created, while header clicks read it at
     * click time.
     */
    var refreshCallback: (() -> Unit)? = null
    var loadMoreCallback: (() -> Unit)? = null
    /**
     * Passed to each ImmersiveAdapter on creation, so a later change reaches only holders created
     * afterwards.
     */
    var eventListener: PaywallNavigation? = null

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        snapHelper.dispose()
    }

    /**
     * Returns null for positions outside pages instead of throwing.
     */
    fun getItems(position: Int): List<WallItem>? {
        return pages.getOrNull(position)
    }

    /**
     * Returns false if no page has been bound at this position or if that page is already at its
     * top.
     */
    fun scrollToTopAt(position: Int): Boolean {
        return layoutManagers[position]?.let { lm ->
            scrollToTop(lm)
        } ?: false
    }

    override fun onBindViewHolder(holder: PostPageHolder, position: Int) {
        layoutManagers[position] = holder.layoutManager
        refreshLayouts[position] = holder.swipeRefreshLayout
        getItems(position)?.let { items ->
            holder.adapter.submitList(items)
        }

        // Ask for more pages once one of the last two is bound
        if (position > itemCount - 2 && position < itemCount) {
            // With 5 pages, the check passes only for position 4, the last page, and it fires
            // again each time that page is rebound.
            loadMoreCallback?.invoke()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostPageHolder {
        // Kept for the smooth scroller in scrollToTop, and null until the first holder is created.
        context = parent.context
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_wall_immersive_vertical_post, parent, false) as ViewGroup

        val refreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)!!
        val layoutManager = LinearLayoutManager(parent.context)
        val adapter = ImmersiveAdapter(
            layoutManager,
            analyticsEventsFacade,
            deepLinkExecutor,
            videoRepository,
            snapHelper,
            eventListener,
            navigationHandler,
        ).also { adapter ->
            adapter.listener = viewPager?.let { ImmersiveListener(it, layoutManager, adapter) }
            // Lets the inner adapter scroll its own page back to the first item.
            adapter.onScrollToTop = { scrollToTop(layoutManager) }
            // A header click shows the spinner before calling refreshCallback, which is read at
            // click time and so sees later assignments.
            adapter.onHeaderClick = {
                refreshLayout.isRefreshing = true
                refreshCallback?.invoke()
            }
        }

        return PostPageHolder(view, adapter, layoutManager, refreshLayout, refreshCallback)
    }

    override fun getItemCount(): Int {
        return pages.size
    }

    /**
     * With activePosition 0, page 1 is deactivated and page 0 is activated. With 3, pages 2 and 4
     * are deactivated before page 3 is activated. Positions with no laid-out holder, such as one
     * past the end, are skipped.
     */
    fun updateActiveItems(recyclerView: RecyclerView, activePosition: Int) {
        if (activePosition - 1 >= 0) {
            setItemActive(recyclerView, activePosition - 1, false)
        }
        setItemActive(recyclerView, activePosition + 1, false)
        setItemActive(recyclerView, activePosition, true)
    }

    private fun setItemActive(recyclerView: RecyclerView, position: Int, active: Boolean) {
        if (recyclerView.findViewHolderForAdapterPosition(position) is PostPageHolder) {
            (recyclerView.findViewHolderForAdapterPosition(position) as PostPageHolder).setActive(active)
        }
    }

    /** Makes the page at [position] the playing one, as the pager shows it now. */
    fun setCurrentPosition(position: Int) {
        viewPager?.let { updateActiveItems(it.getRecyclerView(), position) }
    }

    /**
     * Stops the spinner of the page last bound at this position; unknown positions are ignored.
     */
    fun hideRefreshAt(position: Int) {
        refreshLayouts[position]?.let {
            it.isRefreshing = false
        }
    }

    override fun onViewRecycled(holder: PostPageHolder) {
        // A recycled page is set inactive before it can be rebound to another position.
        holder.setActive(false)
    }

    private fun scrollToTop(layoutManager: LinearLayoutManager): Boolean {
        // With the first visible item at 3, a smooth scroll to 0 starts and true is returned. At
        // 0, or at -1 for an empty list, nothing scrolls and false is returned. If context is
        // still null, the result is true with no scroll.
        return if (layoutManager.findFirstVisibleItemPosition() > 0) {
            context?.let {
                layoutManager.startSmoothScroll(LinearSmoothScroller(it).apply {
                    targetPosition = 0
                })
            }
            true
        } else {
            false
        }
    }
}
