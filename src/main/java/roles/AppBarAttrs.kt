/*
 * Names the theme attribute ids for the app bar by what they tint.
 */
package roles

import uk.co.valroro.cvgnation.R

/**
 * The attributes of the app's AppBarLayout (uk.co.valroro.lib.design.appbar) that the theme
 * interceptors tint, and the theme attribute that holds its default style.
 */
object AppBarAttrs {
    val appBarStyle = R.attr.appBarStyle
    /**
     * These are plain vals, so Java reads them through getters on INSTANCE; the attr names differ
     * from the role names.
     */
    val appBarBackgroundColor = R.attr.toolbarBackground
    val appBarTitleColor = R.attr.titleTextColor
    val appBarNavigationIconColor = R.attr.navIconColor
    val appBarMenuColor = R.attr.menuItemColor
}
