package app.menu

/**
 * Implemented by fragments that decide whether their menu item is enabled.
 *
 * @see MenuVisibilityProvider
 */
interface MenuEnabledProvider {
    /**
     * Returning false leaves the fragment's menu item shown but disabled.
     */
    fun isMenuEnabled(): Boolean = true

    fun handleBackPressed(): Boolean = false
}
