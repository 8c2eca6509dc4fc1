/*
 * Its default methods route HighlightListener's text taps to onHashTagClicked with the tapped text
 * and its show-more to onCommentsRequested, so an implementer only writes the four widget
 * callbacks.
 */
package widget

import highlight.HighlightListener

/**
 * Events of a post's body: hashtag taps, "show more", refresh and video position. Hashtag
 * highlights arrive as text clicks and "show more" asks for the post's details.
 */
interface WidgetListener : HighlightListener {
    fun onHashTagClicked(hashTag: String)
    fun onCommentsRequested()
    fun onRefreshRequested()
    fun onVideoSeek(progress: Long)

    override fun onTextClicked(text: String) = onHashTagClicked(text)

    override fun onShowMoreRequested() = onCommentsRequested()
}
