/*
 * Declares the callbacks a comment row reports: reply, like, link, user, comment and item-menu
 * clicks, plus menu creation. Because it extends CommentDraft and ActionsBase, an implementer must
 * also provide the members of both.
 */
package app.comment

import androidx.fragment.app.FragmentActivity
import app.actions.ActionsBase
import app.link.CommentLinkViewModel
import menu.CommentMenu
import menu.CommentMenuItem

interface CommentActions : CommentDraft, ActionsBase {

    fun onReplyClick(commentViewModel: CommentVM)
    fun onLikeClick(commentViewModel: CommentVM, isDecrement: Boolean)

    fun onLinkClick(commentViewModel: CommentVM, link: CommentLinkViewModel)

    fun onUserClick(prevPageParentId: Long)

    fun onMenuCreated(vm: CommentVM, menu: CommentMenu)

    fun onItemMenuClick(
        activity: FragmentActivity,
        commentViewModel: CommentVM,
        menu: CommentMenu,
        menuItem: CommentMenuItem,
        isSuccess: Boolean?,
        grantResults: IntArray
    )

    fun onCommentClick(vm: CommentVM)
}
