/*
 * Turns RecyclerView scroll events into paging callbacks. After each scroll it reports either that
 * the list end is reached or how many items remain, then the visible range. Subclasses supply the
 * three callbacks.
 */
package app.lifecycle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class EndlessScrollListener(val layoutManager: LinearLayoutManager) :
    RecyclerView.OnScrollListener() {

    var loading = false

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // While loading is true, no callback fires, not even onVisibleRange.
        if (loading) return

        val visibleItems = layoutManager.childCount
        val lastVisibleItem = layoutManager.findFirstVisibleItemPosition()
        val totalItems = layoutManager.itemCount

        // First visible position plus child count. For example, 10 children from position 45 of 60
        // gives 55, so onApproachingEnd(5).
        val visibleEndIndex = visibleItems + lastVisibleItem
        if (visibleEndIndex >= totalItems) {
            onLoadMore()
        } else {
            onApproachingEnd((totalItems - visibleEndIndex))
        }

        when (val layoutManager = recyclerView.layoutManager) {
            is LinearLayoutManager -> {
                val firstItem = layoutManager.findFirstVisibleItemPosition()
                val lastItem = layoutManager.findLastVisibleItemPosition()
                onVisibleRange(firstItem, lastItem)
            }
        }
    }

    abstract fun onLoadMore()

    abstract fun onApproachingEnd(remainingItemsCount: Int)

    abstract fun onVisibleRange(firstVisibleItem: Int, lastVisibleItem: Int)
}
