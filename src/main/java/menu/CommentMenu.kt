/*
 * All state lives in one MenuState LiveData, and every method replaces it with a modified copy, so
 * observers of menuState see one whole snapshot per change. Every transition clears the items
 * except showMenu, which keeps only the visible ones.
 */
package menu

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The three-dot menu of a post. A click asks the callbacks for the items (startLoading, then
 * showMenu or onLoadFailed); a chosen item goes back to the callbacks with the menu.
 */
class CommentMenu(private val callbacks: MenuCallbacks? = null) {

    private val state = MutableLiveData(MenuState())
    val menuState: LiveData<MenuState> = state

    private val current: MenuState
        get() = state.value ?: MenuState()

    fun setEnabled(enabled: Boolean) {
        state.value = current.copy(isEnabled = enabled, isLoading = false, menuItems = emptyList())
    }

    fun startLoading() {
        state.value = current.copy(isLoading = true, menuItems = emptyList())
    }

    fun showMenu(menuOpen: Boolean?, items: List<CommentMenuItem>) {
        state.value = current.copy(isLoading = false, isMenuOpen = menuOpen, menuItems = items.filter { it.isVisible })
    }

    fun onLoadFailed() {
        state.value = current.copy(isLoading = false, menuItems = emptyList())
    }

    /**
     * Ignored while the menu is disabled or loading, so repeated taps during a load ask the
     * callbacks only once.
     */
    fun onClick() {
        if (current.isEnabled && !current.isLoading) {
            callbacks?.onMenuShown(this)
        }
    }

    fun onMenuItemClicked(activity: FragmentActivity, menuOpen: Boolean?, item: CommentMenuItem, anchor: IntArray) {
        // The item list is emptied before the callbacks hear of the choice.
        state.value = current.copy(menuItems = emptyList())
        callbacks?.showMenu(activity, this, item, menuOpen, anchor)
    }
}
