/*
 * Runs a bottom navigation bar in which each menu item owns its own NavHostFragment, so every tab
 * keeps a separate back stack. On activity create it themes the bar, subscribes the badge counts,
 * finds or creates one host per item and hooks item selection and reselection. The selection saved
 * in the nested view model then replays the last tab. Selecting a tab shows its host and caps the
 * other hosts' lifecycles, and reselecting pops that tab to its start. navController follows the
 * shown tab so canNavigateBack can pop it.
 */
package uk.co.valroro.activity

import android.view.MenuItem
import androidx.activity.viewModels
import androidx.core.view.forEach
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import androidx.fragment.app.commitNow
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.drawables.ThemeManager
import app.injection.HomeViewModel
import app.melrivio.getBadgeForView
import app.styling.appComponent
import app.theme.ColorRole
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.bottomnavigation.BottomNavigationView
import events.EventBusHolder
import events.EventBus
import dimens.Dimens
import kotlin.math.roundToInt
import uk.co.valroro.cvgnation.R
import uk.co.valroro.feature.account.ui.checkEmailConfirmed

internal class BottomNavigationViewObserver(
    private val supportFragmentManager: FragmentManager,
    private val bottomNavigationView: BottomNavigationView,
    private val bottomNavigationViewModel: BottomNavigationViewModel,
    private val badgeViewModel: HomeViewModel,
    private val currentTheme: ThemeManager
) : LifecycleEventObserver {
    /**
     * Controller of the tab last shown by onItemSelected; while it is null, canNavigateBack
     * returns false.
     */
    private var navController: NavController? = null

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            setupObservers(source)
        }

        if (event == Lifecycle.Event.ON_RESUME) {
            onResume()
        }
    }

    /**
     * Badges are created before the map of hosts is built, and both listeners capture that map.
     * The selection LiveData is observed last, so a replayed tab goes through listeners that are
     * already in place.
     */
    private fun setupObservers(lifecycleOwner: LifecycleOwner) {
        applyBottomNavTheme()
        observeMessageBadge(lifecycleOwner)
        observeNotificationBadge(lifecycleOwner)
        val tabNavigationHostFragments = createTabNavigationMap()
        setupItemSelectedListener(tabNavigationHostFragments)
        setupItemReselectedListener(tabNavigationHostFragments)
        // A null selection means nothing was chosen yet, so only the home badges are refreshed;
        // otherwise setting selectedItemId replays the saved tab through the selection listener,
        // or the tab is selected directly when the view already has it selected.
        bottomNavigationViewModel.getSelectedMenuLiveData().observe(lifecycleOwner) {
            if (it == null) {
                updateBadgeVisibility(R.id.home)
            } else if (it == bottomNavigationView.selectedItemId) {
                bottomNavigationView.menu.findItem(it)
                    ?.let { item -> onItemSelected(tabNavigationHostFragments, item) }
            } else {
                bottomNavigationView.selectedItemId = it
            }
        }
    }

    /**
     * Runs on every resume, whichever tab is shown.
     */
    private fun onResume() {
        badgeViewModel.observeActivitiesTotalCount()
    }

    /**
     * Reuses a host the fragment manager already holds under the tab's tag, as after recreation,
     * or creates one. With no saved selection nothing replays a tab, so the bar's currently
     * selected item is shown here directly.
     */
    private fun createTabNavigationMap(): MutableMap<Int, NavHostFragment> {
        return mutableMapOf<Int, NavHostFragment>().apply {
            bottomNavigationView.menu.forEach { menuItem ->
                val menuItemId = menuItem.itemId
                val navHostFragment = findTabFragment(menuItem) ?: createNavHostFragment(menuItem)
                set(menuItemId, navHostFragment)
            }
            if (!bottomNavigationViewModel.hasSavedSelection()) {
                get(bottomNavigationView.selectedItemId)
                    ?.let { showTab(this, it, bottomNavigationView.selectedItemId) }
            }
        }
    }

    /**
     * @return the NavHostFragment added under the tab tag of [menuItem], if there is one.
     */
    private fun findTabFragment(menuItem: MenuItem): NavHostFragment? {
        val fragment = supportFragmentManager.findFragmentByTag(tabTag(menuItem.itemId))
        // A fragment of another type under the tag counts as absent, so a new host is created for
        // the item.
        return fragment as? NavHostFragment
    }

    /**
     * The host is added with commitNow so that its navController exists before the graph is set.
     * It starts hidden, like every tab that is not being shown.
     */
    private fun createNavHostFragment(menuItem: MenuItem): NavHostFragment {
        val fragment = NavHostFragment.create(R.navigation.app_graph)
        supportFragmentManager.commitNow {
            add(R.id.nav_host_fragment, fragment, tabTag(menuItem.itemId))
            hide(fragment)
            // A hidden tab's screens stay started; they resume when their tab shows.
            setMaxLifecycle(fragment, Lifecycle.State.STARTED)
        }

        val navController = fragment.navController
        val navGraph = navController.navInflater.inflate(R.navigation.app_graph)
        // Menu ids missing from navigationIdByMenuId keep the graph's own start destination.
        navigationIdByMenuId[menuItem.itemId]?.let { navId -> navGraph.setStartDestination(navId) }

        // Home is redirected to the view model's target with that target's arguments, and profile
        // gets the default wall arguments. For example, R.id.profile maps to navigation_profile
        // and takes getDefaultWallArgs(); other tabs get no arguments.
        when (navGraph.startDestination) {
            R.id.navigation_home -> {
                val (homeNavigationTargetId, homeNavStartArgs) = badgeViewModel.getHomeNavigationTarget()
                navGraph.setStartDestination(homeNavigationTargetId)
                navController.setGraph(navGraph, homeNavStartArgs)
            }
            R.id.navigation_profile ->
                navController.setGraph(navGraph, badgeViewModel.getDefaultWallArgs())
            R.id.navigation_menu -> {
                navGraph.setStartDestination(R.id.navigation_menu)
                navController.setGraph(navGraph)
            }
            else ->
                navController.setGraph(navGraph)
        }
        return fragment
    }

    /**
     * For example, item id 5 gives "bottomNavigation#5". The same tag finds the host again after
     * recreation and names the back-stack entry in showTab.
     */
    private fun tabTag(/** MenuItem.itemId*/ tabId: Int) = "bottomNavigation#$tabId"

    private fun onItemReselected(
        tabNavigationHostFragments: Map<Int, NavHostFragment>,
        menuItem: MenuItem
    ) {
        // Does nothing once the fragment manager has saved its state.
        if (supportFragmentManager.isStateSaved) return
        val tabNavigationHostFragment = tabNavigationHostFragments[menuItem.itemId] ?: return
        tabNavigationHostFragment.navController.popToStart()
        EventBus.post(EventBusHolder)
    }

    /**
     * The Boolean tells the bar whether to mark the item selected. It is false after state is
     * saved, for messages while the email is unconfirmed, or when the item has no host. Badges are
     * refreshed before any of those refusals.
     */
    private fun onItemSelected(
        tabNavigationHostFragments: MutableMap<Int, NavHostFragment>,
        menuItem: MenuItem
    ): Boolean {
        if (supportFragmentManager.isStateSaved) return false
        val itemId = menuItem.itemId
        updateBadgeVisibility(itemId)
        if (itemId == R.id.messages &&
            !checkEmailConfirmed(bottomNavigationView.context, supportFragmentManager)
        ) {
            return false
        }
        val tabNavigationHostFragment = tabNavigationHostFragments[itemId] ?: return false
        showTab(tabNavigationHostFragments, tabNavigationHostFragment, itemId)
        navController = tabNavigationHostFragment.navController
        // Recording the id lets the view model replay this tab after recreation.
        bottomNavigationViewModel.setSelectedMenu(itemId)
        return true
    }

    /**
     * Does all its work in one transaction. The chosen host is shown, resumed and made the primary
     * navigation fragment, and every other host is hidden and capped.
     */
    private fun showTab(
        tabNavigationHostFragments: MutableMap<Int, NavHostFragment>,
        tabNavigationHostFragment: NavHostFragment,
        itemId: Int
    ) {
        // Copies the hosts and drops the chosen one, which leaves the hosts to hide.
        val currentFragments = ArrayList(tabNavigationHostFragments.values)
        currentFragments.remove(tabNavigationHostFragment)
        supportFragmentManager
            .commit {
                show(tabNavigationHostFragment)
                setMaxLifecycle(tabNavigationHostFragment, Lifecycle.State.RESUMED)
                setPrimaryNavigationFragment(tabNavigationHostFragment)
                // Only the shown tab runs past CREATED: the tabs apply their action-bar settings as their views
                // are made (and resumed), and pause what they do while hidden, so a hidden tab lets its view go.
                setMaxLifecycle(tabNavigationHostFragment, Lifecycle.State.RESUMED)

                currentFragments.forEach {
                    // A host still visible is hidden and stepped to STARTED first. Every other
                    // host then ends capped at CREATED.
                    if (!it.isHidden) {
                        hide(it)
                        setMaxLifecycle(it, Lifecycle.State.STARTED)
                    }
                    setMaxLifecycle(it, Lifecycle.State.CREATED)
                }

                // Each tab switch is a back-stack entry, so popping the fragment back stack can
                // undo it.
                addToBackStack(tabTag(itemId))
                setCustomAnimations(
                    R.anim.nav_default_enter_anim,
                    R.anim.nav_default_exit_anim,
                    R.anim.nav_default_pop_enter_anim,
                    R.anim.nav_default_pop_exit_anim
                )
                setReorderingAllowed(true)
            }
    }

    /**
     * Pops the shown tab's controller and returns true only if something was popped. It returns
     * false before any tab is selected or when that tab's stack cannot pop.
     */
    fun canNavigateBack(): Boolean =
        navController?.popBackStack() ?: false

    private fun setupItemSelectedListener(tabNavigationHostFragments: MutableMap<Int, NavHostFragment>) {
        bottomNavigationView.setOnItemSelectedListener { menuItem ->
            onItemSelected(tabNavigationHostFragments, menuItem)
        }
    }

    private fun setupItemReselectedListener(tabNavigationHostFragments: Map<Int, NavHostFragment>) {
        bottomNavigationView.setOnItemReselectedListener { menuItem ->
            onItemReselected(tabNavigationHostFragments, menuItem)
        }
    }

    /**
     * On each count change, every badge is first hidden or shown for the selected tab, and then
     * this badge takes the new number.
     */
    private fun observeMessageBadge(lifecycleOwner: LifecycleOwner) {
        val badge = createBadge(R.id.messages)
        badgeViewModel.messagingBubbleCountData.observe(lifecycleOwner) { count ->
            updateBadgeVisibility(bottomNavigationView.selectedItemId)
            badge.updateBadge(count)
        }
    }

    private fun observeNotificationBadge(lifecycleOwner: LifecycleOwner) {
        val badge = createBadge(R.id.notifications)
        badgeViewModel.newActivitiesCountData.observe(lifecycleOwner) { count ->
            updateBadgeVisibility(bottomNavigationView.selectedItemId)
            badge.updateBadge(count)
        }
    }

    private fun createBadge(menuItemId: Int): BadgeDrawable {
        return bottomNavigationView.getBadgeForView(menuItemId, R.xml.badge).apply {
            backgroundColor = ColorRole.TOP_BAR_BACKGROUND.colorInt(bottomNavigationView.context)
            badgeTextColor = ColorRole.TOP_BAR_TINT.colorInt(bottomNavigationView.context)
            isVisible = false
        }
    }

    /**
     * Shows the badge only for a count above zero; 0 or a negative count hides it.
     */
    private fun BadgeDrawable.updateBadge(count: Int) {
        number = count
        isVisible = count > 0
    }

    /**
     * For example, with home selected, a messages badge holding 3 is shown, a notifications badge
     * holding 0 is hidden, and the home badge is hidden whatever its number. Items without a badge
     * are skipped.
     */
    private fun updateBadgeVisibility(selectedItemId: Int) {
        bottomNavigationView.menu.forEach { item ->
            bottomNavigationView.getBadge(item.itemId)?.let { badge ->
                badge.isVisible = item.itemId != selectedItemId && badge.number > 0
            }
        }
    }

    /**
     * Icons are set by position 0 to 4, so the menu needs at least five items in home, messages,
     * profile, notifications, menu order. The messages item is hidden when messaging is disabled.
     */
    private fun applyBottomNavTheme() {
        bottomNavigationView.apply {
            itemIconSize = Dimens.dpToPx(context, 24).roundToInt()
            itemIconTintList = null
            setBackgroundColor(currentTheme.getColor("top_bar_background"))

            bottomNavigationView.menu.apply {
                getItem(0).icon = currentTheme.getDrawable("home_button")
                getItem(1).icon = currentTheme.getDrawable("messages_button")
                getItem(2).icon = currentTheme.getDrawable("profile_button")
                getItem(3).icon = currentTheme.getDrawable("notifications_button")
                getItem(4).icon = currentTheme.getDrawable("menu_button")
                getItem(1).isVisible = badgeViewModel.isMessagingEnabled()
            }
        }
    }

    companion object {
        // Pops the back stack until the start destination is reached, at most 100 further times.
        private fun NavController.popToStart(loopCount: Int = 0) {
            // Stops at the start destination, when nothing is left to pop or after 100 recursive
            // calls, bounding recursion depth.
            if (currentDestination?.id != graph.startDestination && popBackStack() && loopCount < 100) {
                popToStart(loopCount + 1)
            }
        }

        /**
         * Maps each menu item to the graph destination that createNavHostFragment uses as that
         * tab's start.
         */
        private val navigationIdByMenuId = mapOf(
            R.id.home to R.id.navigation_home,
            R.id.messages to R.id.navigation_messages,
            R.id.profile to R.id.navigation_profile,
            R.id.notifications to R.id.navigation_notifications,
            R.id.menu to R.id.navigation_menu,
        )

        /**
         * Throws if the layout has no bottom_nav_view. The view model is scoped to the activity
         * and backed by a SavedStateHandle, so the selection survives recreation. The observer
         * registers itself on the activity's lifecycle, which delivers the create and resume
         * events it acts on.
         */
        fun fromActivity(
            fragmentActivity: FragmentActivity,
            badgeViewModel: HomeViewModel
        ): BottomNavigationViewObserver {
            val bottomNavigationView =
                fragmentActivity.findViewById<BottomNavigationView>(R.id.bottom_nav_view)!!
            val bottomNavigationViewModel by fragmentActivity.viewModels<BottomNavigationViewModel>()
            return BottomNavigationViewObserver(
                fragmentActivity.supportFragmentManager,
                bottomNavigationView,
                bottomNavigationViewModel,
                badgeViewModel,
                fragmentActivity.appComponent()
            ).also { fragmentActivity.lifecycle.addObserver(it) }
        }
    }

    /**
     * Holds the selected menu id in the SavedStateHandle under SELECTED_MENU, so the id outlives
     * the view and process recreation.
     */
    class BottomNavigationViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {

        private val selectedMenuData = savedStateHandle.getLiveData<Int?>(SELECTED_MENU)

        /**
         * Refers to the same LiveData as selectedMenuData, so callers see each write made by
         * setSelectedMenu.
         */
        private var selectedMenuLiveData: LiveData<Int?> = selectedMenuData

        fun getSelectedMenuLiveData(): LiveData<Int?> = selectedMenuLiveData

        /**
         * True once any tab has been recorded, including a selection restored from saved state.
         */
        fun hasSavedSelection(): Boolean = savedStateHandle.contains(SELECTED_MENU)

        fun setSelectedMenu(menuId: Int) {
            // Writes only a different id. Setting selectedItemId from the observer selects the
            // item through the listener, which calls back here with the same id, so no second
            // emission follows.
            if (selectedMenuData.value == null || selectedMenuData.value != menuId) {
                selectedMenuData.value = menuId
            }
        }

        companion object {
            private const val SELECTED_MENU = "SELECTED_MENU"
        }
    }
}
