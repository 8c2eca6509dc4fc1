/*
 * Turns taps into scrolls of the page's list through its layout manager, and falls back to the
 * adapter's onScrollToTop at the end.
 */
package app.feed.immersive

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2

/**
 * Moves through a post page of the immersive pager on taps: a header or an image tap shows the post's next element;
 * a tap on its last image goes back to the post's header.
 */
class ImmersiveListener(
    private val viewPager: ViewPager2,
    private val layoutManager: LinearLayoutManager,
    private val adapter: ImmersiveAdapter
) {
    fun onHeaderClicked() = showNext()

    fun onImageClicked() {
        // With a null onScrollToTop, a tap on the last element does nothing.
        if (!showNext()) adapter.onScrollToTop?.invoke()
    }

    /** Scrolls the page's list to the element after the one shown; false when it shows the last one. */
    private fun showNext(): Boolean {
        // With nothing visible the position is -1, so next is 0 and the method returns false. With
        // 3 elements and the last one showing, next is 3, so it also returns false.
        val next = layoutManager.findFirstVisibleItemPosition() + 1
        if (next <= 0 || next >= adapter.itemCount) return false
        // Offset 0 puts the next element's top at the top of the list.
        layoutManager.scrollToPositionWithOffset(next, 0)
        return true
    }
}
