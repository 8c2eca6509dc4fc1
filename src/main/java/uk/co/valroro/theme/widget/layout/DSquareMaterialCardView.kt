/*
 * Keeps a DMaterialCardView square by making its height equal its measured width.
 */
package uk.co.valroro.theme.widget.layout

import android.content.Context
import android.util.AttributeSet

internal class DSquareMaterialCardView(context: Context, attrs: AttributeSet?) : DMaterialCardView(context, attrs) {

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // super.onMeasure must run first so that measuredWidth holds this pass's value; a width of
        // 300 then gives 300 by 300.
        val width = this@DSquareMaterialCardView.measuredWidth
        setMeasuredDimension(width, width)
    }
}
