/*
 * Three singleton states forming a closed set for exhaustive when checks.
 */
package app.comment

sealed class LoadMoreState {
    object Collapsed : LoadMoreState()
    object Loading : LoadMoreState()
    object Expanded : LoadMoreState()
}
