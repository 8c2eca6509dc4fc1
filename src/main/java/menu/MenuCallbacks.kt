/*
 * CommentMenu calls onMenuShown on a click, and calls showMenu with the chosen item; resetAction
 * receives its menuOpen value.
 */
package menu

import androidx.fragment.app.FragmentActivity

interface MenuCallbacks {
    fun onMenuShown(menu: CommentMenu)
    fun showMenu(activity: FragmentActivity, menu: CommentMenu, item: CommentMenuItem, resetAction: Boolean?, anchor: IntArray)
}
