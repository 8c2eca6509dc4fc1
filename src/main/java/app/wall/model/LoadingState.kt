/*
 * Loading status: an initial load, loading a further page, or idle.
 */
package app.wall.model

enum class LoadingState {
    LOADING,
    LOADING_NEXT_PAGE,
    NONE
}
