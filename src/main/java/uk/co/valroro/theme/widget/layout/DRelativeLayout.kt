/*
 * Applies a background color attribute, resource, tint and alpha from
 * StyleableAttrs.DRelativeLayout to a RelativeLayout at construction. It mirrors DFrameLayout,
 * except that the tint goes through setBackgroundTint rather than setBackgroundTintList and the
 * class is public.
 */
package uk.co.valroro.theme.widget.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import app.resources.StyleableAttrs
import app.styling.setBackgroundAlpha
import app.styling.setBackgroundColorAttr
import app.styling.setBackgroundRes
import app.styling.setBackgroundTint
import app.styling.withStyledAttributes

class DRelativeLayout(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    init {
        initAttributes(attrs)
    }

    fun initAttributes(attrs: AttributeSet?) {
        context.withStyledAttributes(attrs, StyleableAttrs.DRelativeLayout) {
            it.setBackgroundColorAttr(this, 1)
            it.setBackgroundRes(this, 3)
            it.setBackgroundTint(this, 2)
            it.setBackgroundAlpha(this, 0)
        }
    }
}
