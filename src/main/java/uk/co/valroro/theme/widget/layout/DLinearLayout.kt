/*
 * Styles a LinearLayout's background from StyleableAttrs.DLinearLayout during construction, using
 * a color, a tint list and a resource. The class is open, so other views can extend it and inherit
 * this setup.
 */
package uk.co.valroro.theme.widget.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import app.resources.StyleableAttrs
import app.styling.setBackgroundColor
import app.styling.setBackgroundRes
import app.styling.setBackgroundTintList
import app.styling.withStyledAttributes

open class DLinearLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        initAttributes(attrs)
    }

    fun initAttributes(attrs: AttributeSet?) {
        context.withStyledAttributes(attrs, StyleableAttrs.DLinearLayout) {
            // This color setter takes two numbers, unlike the single-number color-attribute
            // setters in the other classes.
            it.setBackgroundColor(this, 1, 0)
            it.setBackgroundTintList(this, 2)
            it.setBackgroundRes(this, 3)
        }
    }
}
