/*
 * Callback that receives a LoadMoreViewModel when replies are requested.
 */
package app.comment

interface RepliesCallback {
    fun onRepliesRequested(vm: LoadMoreViewModel)
}
