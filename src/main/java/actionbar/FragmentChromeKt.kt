/*
 * Extension functions that let a fragment adjust its host activity's shared chrome: bottom
 * navigation, action bar layout, bar color and toolbar scroll behaviour. Each looks views up by id
 * on the activity and does nothing to a view that is missing or when the fragment is detached. The
 * exception is applyStatusBarColor, which uses requireActivity and so needs an attached fragment.
 * updateChrome runs the other steps in a fixed order and is the usual single entry point.
 */
package actionbar

import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
import com.google.android.material.appbar.AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
import com.google.android.material.bottomnavigation.BottomNavigationView
import app.theme.ColorRole
import uk.co.valroro.activity.BaseActionBarActivity
import uk.co.valroro.cvgnation.R
import app.ui.window.ResourceIdProvider
import app.ui.window.setNavigationBarColor2

fun Fragment.getBottomNavigationView(): BottomNavigationView? =
    activity?.findViewById(R.id.bottom_nav_view)

/**
 * The whole action bar layout is hidden whenever settings is null or does not enable the toolbar.
 */
fun Fragment.setActionBarState(settings: ActionBarSettings?) {
    activity?.findViewById<View>(R.id.actionbar_layout)?.apply {
        visibility = if(settings?.toolBarEnabled ?: false) VISIBLE else GONE
    }

    val baseActivity: BaseActionBarActivity? = activity as? BaseActionBarActivity
    // Settings are forwarded, even when null, only if the host is a BaseActionBarActivity with an
    // action bar component.
    baseActivity?.actionBarComponent?.applySettings(baseActivity, settings)
}

/**
 * With the defaults, the bottom navigation is shown, the action bar layout is hidden and the
 * toolbar is pinned.
 */
fun Fragment.updateChrome(
    settings: ActionBarSettings? = null,
    showNavBar: Boolean = true,
    scrollingEnabled: Boolean = false) {

    getBottomNavigationView()?.apply {
        visibility = if (showNavBar) VISIBLE else GONE
    }

    applyStatusBarColor()
    setActionBarState(settings)
    setToolbarScrolling(scrollingEnabled)
}

fun Fragment.applyStatusBarColor()  {
    // A fragment implementing ResourceIdProvider supplies its own value; any other fragment gets
    // the top bar background color resolved from the activity.
    val resColor = if (this is ResourceIdProvider) {
        getResourceId()
    } else {
        ColorRole.TOP_BAR_BACKGROUND.colorInt(requireActivity())
    }
    requireActivity().setNavigationBarColor2(resColor)
}

fun Fragment.setToolbarScrolling(isScrolling: Boolean) {
    val toolbar: Toolbar? = activity?.findViewById(R.id.tb)
    // The cast throws if the toolbar's layout params are not AppBarLayout params, so the toolbar
    // must sit directly inside an AppBarLayout.
    val layoutParams = toolbar?.layoutParams as AppBarLayout.LayoutParams?
    if (isScrolling) {
        // Scroll plus enter-always lets the toolbar scroll away and come back as soon as the user
        // scrolls back up.
        layoutParams?.scrollFlags = SCROLL_FLAG_SCROLL or SCROLL_FLAG_ENTER_ALWAYS
    } else {
        layoutParams?.scrollFlags = 0
    }
    // Assigning the params back makes the view request a new layout, so the changed flags take
    // effect.
    toolbar?.layoutParams = layoutParams
}

/**
 * The toolbar and its shadow are looked up separately, so either can be absent without affecting
 * the other.
 */
fun Fragment.setToolbarAndShadowVisible(isVisible: Boolean) {
    val toolbar : View? = activity?.findViewById(R.id.tb)
    toolbar?.visibility = if (isVisible) VISIBLE else GONE
    val toolbarShadow : View? = activity?.findViewById(R.id.toolbar_shadow)
    toolbarShadow?.visibility = if (isVisible) VISIBLE else GONE
}
