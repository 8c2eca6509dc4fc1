/*
 * Each item's list index serves as its menu item id and its order, so the click listener maps the
 * chosen id straight back into items. Disabled items are shown but cannot be picked.
 */
package menu

import android.view.View
import android.widget.PopupMenu

/**
 * Shows menu items in a popup anchored to a view and reports the chosen one.
 */
class CardStyler {

    fun showMenu(anchor: View, items: List<CommentMenuItem>, onItemClick: (CommentMenuItem) -> Unit) {
        val popup = PopupMenu(anchor.context, anchor)
        items.forEachIndexed { index, item ->
            popup.menu.add(0, index, index, item.title).isEnabled = item.isEnabled
        }
        popup.setOnMenuItemClickListener { menuItem ->
            onItemClick(items[menuItem.itemId])
            true
        }
        popup.show()
    }
}
