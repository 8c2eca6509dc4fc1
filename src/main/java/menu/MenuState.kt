package menu

/**
 * What the three-dot menu shows: disabled, loading its items, or its items; isMenuOpen carries the
 * post's notification block flag the items were built for.
 */
data class MenuState(
    val isEnabled: Boolean = true,
    val isLoading: Boolean = false,
    val isMenuOpen: Boolean? = null,
    val menuItems: List<CommentMenuItem> = emptyList()
)
