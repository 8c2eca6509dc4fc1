/*
 * Applies a background color attribute, drawable resource, tint list and alpha from
 * StyleableAttrs.DFrameLayout to a FrameLayout as it is constructed, with the same setter calls
 * and order as DView.
 */
package uk.co.valroro.theme.widget.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import app.resources.StyleableAttrs
import app.styling.setBackgroundAlpha
import app.styling.setBackgroundColorAttr
import app.styling.setBackgroundRes
import app.styling.setBackgroundTintList
import app.styling.withStyledAttributes

internal class DFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        initAttributes(attrs)
    }

    /**
     * This is public and can be called again with another AttributeSet, which repeats all four
     * setters.
     */
    fun initAttributes(attrs: AttributeSet?) {
        context.withStyledAttributes(attrs, StyleableAttrs.DFrameLayout) {
            it.setBackgroundColorAttr(this, 1)
            it.setBackgroundRes(this, 3)
            it.setBackgroundTintList(this, 2)
            it.setBackgroundAlpha(this, 0)
        }
    }
}
