package app.injection2

import app.comment.CommentVM

/**
 * Adds list display and highlight control on top of the posting and replying actions.
 */
interface CommentController:CommentActions {
    val isLoaded:Boolean;
    val lastUpdate:Long
    fun showState(data:CommentVM)
    fun showItems(items:CommentVM)
    fun setHighlight(commentId:String?, highlight:Boolean)
    fun hideLoading()
}
