/*
 * Shows a group's posts full screen in a ViewPager2, one page per list of wall items. In onCreate
 * the fragment asks the view model for the group named by its argument. The view model's posts
 * feed the injected adapter, and the adapter calls back into nextPage and refresh to load more.
 * Each page selection updates the adapter's active items and logs a feed view, and a view-model
 * error opens a dialog that navigates up. paywallNavigation is built in onCreate so that it
 * already exists when onViewCreated hands it to the adapter.
 */
package uk.co.valroro.domain.wall.immersive

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import actionbar.ActionBarSettings
import app.menu.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import dialog.create
import app.feed.immersive.ImmersivePostAdapter
import app.feed.immersive.WallItem
import app.feed.immersive.WallItemFactory
import javax.inject.Inject
import javax.inject.Provider
import app.ui.viewpager.getRecyclerView as recyclerView
import paywall.PaywallNavigation
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.posts.model.value.SortType
import uk.co.valroro.feature.analytics.AnalyticsEventsFacade
import uk.co.valroro.feature.analytics.FeedType
import ui.wallpaper.WallPagerImmersiveViewModel
import app.ui.window.BaseViewModelFactory as ViewModelFactory
import app.ui.window.enableImmersiveModeForFragment
import app.ui.window.keepScreenOn

abstract class WallPagerImmersiveFragment : BaseFragment() {
    private lateinit var viewPager: ViewPager2

    @Inject
    lateinit var paywallNavigationFactory: PaywallNavigation.Factory

    lateinit var paywallNavigation: PaywallNavigation

    @Inject
    lateinit var viewModelProvider: Provider<WallPagerImmersiveViewModel>

    @Inject
    lateinit var analyticsEventsFacade: AnalyticsEventsFacade

    /**
     * The factory runs only when this fragment's ViewModelStore holds no instance yet. It sets
     * groupKey on a freshly provided view model before returning it, so the argument is read only
     * then.
     */
    private val viewModel: WallPagerImmersiveViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory {
            viewModelProvider.get().apply { this.groupKey = this@WallPagerImmersiveFragment.groupKey }
        }).get(WallPagerImmersiveViewModel::class.java)
    }

    @Inject
    lateinit var immersiveWallPagerAdapter: ImmersivePostAdapter

    @Inject
    lateinit var wallPagerHelper: WallItemFactory

    /**
     * createArgs accepts a null key, and such a bundle makes this getter throw. The first read
     * happens in onCreate, through the view model's creation.
     */
    private val groupKey: String get() = arguments?.getString(ARG_GROUP_KEY)
        ?: throw IllegalArgumentException("Make sure to instantiate fragment with arg of key: '$ARG_GROUP_KEY'")

    companion object Args {
        private const val ARG_GROUP_KEY = "ARG_GROUP_KEY"

        fun createArgs(groupKey: String?): Bundle = bundleOf(ARG_GROUP_KEY to groupKey)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This has to run before onViewCreated, which assigns it as the adapter's event listener.
        // Reading the lateinit field earlier would throw.
        paywallNavigation = paywallNavigationFactory.fromFragment(this)
        viewModel.requestGroup()
        keepScreenOn()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.activity_immersive, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableImmersiveModeForFragment()

        val closeButton = view.findViewById<View>(R.id.close_button)!!
        viewPager = view.findViewById(R.id.viewPager)!!

        // The adapter is injected once and keeps its callbacks. It also gets the current pager, so
        // each new view replaces the old references.
        with(immersiveWallPagerAdapter) {
            loadMoreCallback = ::nextPage
            eventListener = paywallNavigation
            refreshCallback = ::refresh
            this.viewPager = this@WallPagerImmersiveFragment.viewPager
        }

        viewPager.apply {
            // Keeps two pages on each side of the visible one created and bound.
            offscreenPageLimit = 2
            adapter = immersiveWallPagerAdapter
        }

        closeButton.setOnClickListener {
            activity?.onBackPressedDispatcher?.onBackPressed()
        }

        viewModel.posts.observe(viewLifecycleOwner) {
            // A null list is treated as no pages, which clears the adapter.
            setPages(it ?: emptyList())
        }

        viewModel.errors.observe(viewLifecycleOwner) {
            if (it != null) {
                showNoGroupDialog()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPause, so selections are tracked and logged only while the fragment is
        // resumed.
        viewPager.registerOnPageChangeCallback(pageChangeListener)
    }

    override fun onPause() {
        viewPager.unregisterOnPageChangeCallback(pageChangeListener)
        super.onPause()
    }

    override fun onDestroyView() {
        // Detaches the long-lived adapter from the pager whose view is being destroyed.
        viewPager.adapter = null
        super.onDestroyView()
    }

    /**
     * Delegates to the adapter for the page now shown and returns its result unchanged.
     */
    override fun onBackPressed(): Boolean =
        immersiveWallPagerAdapter.scrollToTopAt(viewPager.currentItem)

    fun nextPage() {
        // Does nothing once the view model reports no further page.
        if (!viewModel.hasNextPage()) return

        viewModel.loadNextPage()
    }

    fun refresh() {
        // The offset is one past the current index, so on page index 3 posts load with offset 4.
        viewModel.loadPosts(sortType = SortType.RECENT, offset = viewPager.currentItem + 1)
    }

    private fun setPages(pages: List<List<WallItem>>) {
        immersiveWallPagerAdapter.pages = pages
        // Passes the pager's position so the adapter can align its state with the page already on
        // screen.
        immersiveWallPagerAdapter.setCurrentPosition(viewPager.currentItem)
    }

    private fun showNoGroupDialog() {
        requireContext().create { builder ->
            builder.message(getString(R.string.no_group_found))
            builder.negativeButton(getString(R.string.cancel_button))
            builder.onNegative { findNavController().navigateUp() }
        }.show()
    }

    override fun createLayoutConfig(): ActionBarSettings = ActionBarSettings.createEmpty()

    /**
     * 8 is the value of View.GONE.
     */
    override fun bottomNavigationVisibility(): Int = 8

    // Updates the active items and reports a feed view for the selected page
    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            with(immersiveWallPagerAdapter) {
                updateActiveItems(this@WallPagerImmersiveFragment.viewPager.recyclerView(), position)
                trackPostView(position)
            }
        }

        private fun ImmersivePostAdapter.trackPostView(position: Int) {
            // Only the first item of the selected page is logged. A missing page, an empty page or
            // a null stable id logs nothing.
            val firstPost = getItems(position)?.firstOrNull()
            firstPost?.getStableId()?.let {
                analyticsEventsFacade.postFeedView(
                    postId = it,
                    feedType = FeedType.group,
                    feedKey = groupKey
                )
            }
        }
    }

    /**
     * Concrete Hilt-enabled subclass, needed because the fragment itself is abstract.
     */
    @AndroidEntryPoint
    class EntryPoint : WallPagerImmersiveFragmentHiltBase()
}
