package app.menu

/**
 * Implemented by fragments that decide whether their menu item may become selected.
 */
interface MenuVisibilityProvider {
    /**
     * Returning false keeps the fragment's menu item from becoming selected.
     */
    fun isMenuShown(): Boolean

    fun onToolbarClicked(): Boolean = false
}
