/*
 * Callback for a submitted comment, given the state object to update.
 */
package comments

interface CommentListener {
    fun onCommentSubmitted(state: CommentState, content: String)
}
