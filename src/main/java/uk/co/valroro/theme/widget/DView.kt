/*
 * Applies background styling from StyleableAttrs.DView while the view is constructed. It sets a
 * color attribute, a drawable resource, a tint list and an alpha, in that order.
 */
package uk.co.valroro.theme.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.resources.StyleableAttrs
import app.styling.setBackgroundAlpha
import app.styling.setBackgroundColorAttr
import app.styling.setBackgroundRes
import app.styling.setBackgroundTintList
import app.styling.withStyledAttributes

internal class DView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    init {
        initAttributes(attrs)
    }

    /**
     * This is public, so it can be called again with another AttributeSet. Each call repeats the
     * four setters on this view.
     */
    fun initAttributes(attrs: AttributeSet?) {
        context.withStyledAttributes(attrs, StyleableAttrs.DView) {
            it.setBackgroundColorAttr(this, 1)
            it.setBackgroundRes(this, 3)
            it.setBackgroundTintList(this, 2)
            it.setBackgroundAlpha(this, 0)
        }
    }
}
