package screen

import android.view.View

/**
 * A screen that decides whether the main screen's bottom navigation shows while it is shown.
 */
interface BottomNavVisibility {

    /** The visibility the bottom navigation takes: [View.VISIBLE] unless the screen says otherwise. */
    fun bottomNavVisibility(): Int = View.VISIBLE
}
