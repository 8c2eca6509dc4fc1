/*
 * Contract for opening a toolbar menu at a given anchor view.
 */
package actionbar

import android.view.View

/**
 * Shows the menu resource menuId anchored to a toolbar view.
 */
interface MenuListener {
    fun showMenu(anchor: View, menuId: Int)
}
