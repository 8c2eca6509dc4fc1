package app.comment

import androidx.fragment.app.FragmentActivity
import app.actions.ActionsBase
import app.link.CommentLinkViewModel
import app.menu.CommentMenu
import app.menu.CommentMenuItem

/**
 * Callbacks a host handles for comment rows, together with everything declared in CommentDraft and
 * ActionsBase.
 */
interface CommentActions : CommentDraft, ActionsBase {

    fun onReplyClicked(commentViewModel: CommentVM)
    fun onLikeToggled(commentViewModel: CommentVM, isDecrement: Boolean)

    fun onLinkClicked(commentViewModel: CommentVM, link: CommentLinkViewModel)

    fun onCommentIdTapped(prevPageParentId: Long)

    fun onSelectItem(vm: CommentVM, menu: CommentMenu)

    fun onRequestResult(
        activity: FragmentActivity,
        commentViewModel: CommentVM,
        menu: CommentMenu,
        menuItem: CommentMenuItem,
        isSuccess: Boolean?,
        grantResults: IntArray
    )

    fun onMoreClicked(vm: CommentVM)
}
