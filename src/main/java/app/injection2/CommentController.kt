/*
 * Defines the comment controller operations: loading earlier replies, replying, removing,
 * selecting and refreshing comments, checking whether commenting is allowed, reading the post id
 * and handling author clicks.
 */
package app.injection2

import app.comment.CommentVM

interface CommentController {
    fun loadPreviousReplies(comment: CommentVM)
    fun onReply(parentId: String?, commentId: String, text: CharSequence?, mentions: List<Long>)
    fun onCommentRemoved(comment: CommentVM)
    fun isCommentable(): Boolean
    fun onRefreshRequested()
    fun selectComment(commentId: String?, selected: Boolean)
    fun currentPostId(): Long
    fun onAuthorClicked(commentId: String?, authorId: Long, createdAt: Long, author: String)
}
