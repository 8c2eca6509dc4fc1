/*
 * Sets up a ViewPager2 carousel in which neighbouring pages peek in from both sides and appear
 * slightly shrunk.
 */
package paywall

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import dimens.Dimens
import kotlin.math.abs

fun ViewPager2.setupPager() {
    // Keeps neighbouring pages laid out so the transform is visible on them.
    offscreenPageLimit = 3
    val offsetPx = Dimens.dpToPx(context, 40).toFloat()
    val pageMarginPx = Dimens.dpToPx(context, 30).toFloat()
    setPageTransformer { page, position ->
        page.translationX = -(offsetPx + pageMarginPx) * position
        page.scaleY = 1 - (0.05f * abs(position))
    }
    addItemDecoration(object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.right = pageMarginPx.toInt()
            outRect.left = pageMarginPx.toInt()
        }
    })
}
