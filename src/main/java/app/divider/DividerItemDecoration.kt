/*
 * Draws a drawable as a divider between RecyclerView items and reserves room for it beside each
 * item. The three constructors differ only in where the drawable comes from: a drawable resource,
 * a theme attribute or a ready drawable. All of them pass through setOrientation, which accepts
 * only HORIZONTAL or VERTICAL. getItemOffsets leaves space after each item and onDraw paints into
 * that space. With no drawable, both do nothing.
 */
package app.divider

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.HORIZONTAL
import androidx.recyclerview.widget.RecyclerView.VERTICAL

class DividerItemDecoration : RecyclerView.ItemDecoration {

    private var orientation: Int = VERTICAL
    private val divider: Drawable?

    private val showLastDivider: Boolean

    constructor(context: Context, orientation: Int, @DrawableRes drawableId: Int, showLastDivider: Boolean) :
        this(orientation, context.loadDrawable(drawableId), showLastDivider)

    constructor(activity: Activity, orientation: Int, @AttrRes attrColor: Int, haveLastItem: Boolean) :
        this(orientation, activity.obtainStyledAttributes(intArrayOf(attrColor)).run { getDrawable(0).also { recycle() } }, haveLastItem)

    constructor(orientation: Int, divider: Drawable?, showLastDivider: Boolean) {
        this.divider = divider

        this.setOrientation(orientation)

        this.showLastDivider = showLastDivider
    }

    override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
        if (this.divider == null) return
        // Vertical lists get space below each item equal to the divider's intrinsic height.
        // Horizontal lists get space to the right equal to its intrinsic width.
        if (orientation == VERTICAL) outRect.set(0, 0, 0, divider.intrinsicHeight)
        else outRect.set(0, 0, divider.intrinsicWidth, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView) {
        // Draw along the vertical axis.
        if (orientation == VERTICAL) drawHorizontal(c, parent)
        else drawVertical(c, parent)
    }

    private fun drawVertical(canvas: Canvas, view: RecyclerView) {
        if (divider == null) return
        // Padding along the vertical axis.
        val top = view.paddingTop
        val bottom = view.height - view.paddingBottom

        val childCount = view.childCount
        for (i in 0 until childCount) {
            val child = view.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            // Each bar sits past the child's right margin and spans the parent's padded height.
            // This loop covers every attached child, whatever showLastDivider is set to.
            val left = child.right + params.rightMargin
            val right = left + divider.intrinsicWidth
            divider.setBounds(left, top, right, bottom)
            divider.draw(canvas)
        }
    }

    private fun drawHorizontal(canvas: Canvas, view: RecyclerView) {
        if (divider == null) return
        // Start and stop at the parent's left and right padding.
        val start = view.paddingLeft
        val stop = view.width - view.paddingRight

        var childCount = view.childCount
        // Drops the last child from the loop unless showLastDivider is true.
        if (!showLastDivider) childCount--

        for (i in 0 until childCount) {
            val child = view.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            // The line starts just below the child's bottom margin.
            val top = child.bottom + params.bottomMargin
            val bottom = top + divider.intrinsicHeight
            divider.setBounds(start, top, stop, bottom)
            divider.draw(canvas)
        }
    }

    fun setOrientation(orientation: Int) {
        require(!(orientation != HORIZONTAL && orientation != VERTICAL)) { "invalid orientation" }
        this.orientation = orientation
    }
}
