// Stand-in for com.xiaofeng.android:flowlayoutmanager, which the registry here does not serve: a
// RecyclerView layout manager that places items side by side and starts a new line where the next item
// no longer fits, each line kept to the chosen alignment. Every item is laid out; the list does not scroll.
package com.xiaofeng.flowlayoutmanager

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class FlowLayoutManager : RecyclerView.LayoutManager() {

    private var alignment = Alignment.LEFT

    fun setAlignment(alignment: Alignment): FlowLayoutManager {
        this.alignment = alignment
        requestLayout()
        return this
    }

    override fun generateDefaultLayoutParams() =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun isAutoMeasureEnabled() = true

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        val left = paddingLeft
        val right = width - paddingRight
        var top = paddingTop
        var index = 0
        while (index < state.itemCount) {
            // One line: the items that fit side by side, at least one.
            val line = mutableListOf<android.view.View>()
            var lineWidth = 0
            var lineHeight = 0
            while (index < state.itemCount) {
                val view = recycler.getViewForPosition(index)
                addView(view)
                measureChildWithMargins(view, 0, 0)
                val params = view.layoutParams as RecyclerView.LayoutParams
                val w = getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin
                if (line.isNotEmpty() && lineWidth + w > right - left) {
                    detachAndScrapView(view, recycler)
                    break
                }
                line.add(view)
                lineWidth += w
                lineHeight = maxOf(lineHeight, getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin)
                index++
            }
            var x = when (alignment) {
                Alignment.LEFT -> left
                Alignment.RIGHT -> right - lineWidth
                Alignment.CENTER -> left + (right - left - lineWidth) / 2
            }
            for (view in line) {
                val params = view.layoutParams as RecyclerView.LayoutParams
                val l = x + params.leftMargin
                val t = top + params.topMargin
                layoutDecorated(view, l, t, l + getDecoratedMeasuredWidth(view), t + getDecoratedMeasuredHeight(view))
                x += getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin
            }
            top += lineHeight
        }
    }
}
