/*
 * Wraps the media item list; showIndicator is computed again from its size on every read.
 */
package app.postmedia

import so.MediaItem

/**
 * The pages of a post's media pager; the dots show only when there is more than one page.
 */
data class MediaItemsState(val items: List<MediaItem>) {
    val showIndicator: Boolean
        get() = items.size > 1
}
