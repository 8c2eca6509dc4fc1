/*
 * Receives the load-more-comments model when the user asks for more.
 */
package app.comment

interface LoadMoreCommentsController {
    fun onLoadMoreComments(vm: LoadMoreCommentsVM)
}
