/*
 * Receives the load-more-replies model when the user asks for more.
 */
package app.comment

interface LoadMoreRepliesController {
    fun onLoadMoreReplies(vm: LoadMoreRepliesVM)
}
