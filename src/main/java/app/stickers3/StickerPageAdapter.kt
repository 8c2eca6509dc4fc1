/*
 * A ViewPager adapter that shows one StickerPackView for each StickerPackViewModel, keyed by
 * position. setPages swaps in new data and notifies the pager. Because getItemPosition discards
 * every page, every page is then rebuilt by instantiateItem, which binds a fresh view to
 * lifecycleOwner and the model at that position. destroyItem releases and unbinds each view the
 * pager drops.
 */
package app.stickers3

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager.widget.PagerAdapter
import app.stickers2.StickerPackView
import app.stickers2.StickerPackViewModel

internal class StickerPageAdapter : PagerAdapter() {

    /**
     * Holds the views currently attached to the pager; destroyItem removes their entries.
     */
    private val pageViews: MutableMap<Int, StickerPackView> = mutableMapOf()
    /**
     * Keys run from 0 to n-1 after setPages, and getCount reads its size.
     */
    private val pageData: MutableMap<Int, StickerPackViewModel> = mutableMapOf()

    /**
     * Must be set before the pager instantiates a page, or the !! in instantiateItem throws.
     */
    var lifecycleOwner: LifecycleOwner? = null

    override fun getItemPosition(`object`: Any): Int {
        // -2 makes the pager recreate every page when the data changes
        return -2
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The page object is the view itself, as returned by instantiateItem.
        return view === `object`
    }

    override fun getCount(): Int {
        return pageData.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val context = container.context
        val stickerPackView = StickerPackView(context)
        stickerPackView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        pageViews.put(position, stickerPackView)
        container.addView(stickerPackView)
        // Throws when lifecycleOwner is unset or there is no model at this position.
        stickerPackView.bind(lifecycleOwner!!, pageData[position]!!)
        return stickerPackView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val stickerPackView = `object` as StickerPackView
        stickerPackView.release()
        stickerPackView.unsubscribe()
        pageViews.remove(position)
        container.removeView(stickerPackView)
    }

    fun clearPages() {
        // Stops the attached views from observing the old models; they stay in the container until
        // the pager destroys them.
        for((_, view) in pageViews.entries) {
            view.unsubscribe()
        }
        pageData.clear()
    }

    fun setPages(data: List<StickerPackViewModel>) {
        // Clears the old entries first so a shorter list leaves no stale positions; for example, 5
        // pages then 3 gives a count of 3.
        clearPages()
        for ((i, viewModel) in data.withIndex()) {
            pageData.put(i, viewModel)
        }
        // tells the pager that the pages changed
        notifyDataSetChanged()
    }
}
