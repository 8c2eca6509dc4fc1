/*
 * Gives a ScrollView its background from StyleableAttrs.DScrollView at construction, applying a
 * color attribute and then a drawable resource.
 */
package uk.co.valroro.theme.widget.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView
import app.resources.StyleableAttrs
import app.styling.setBackgroundColorAttr
import app.styling.setBackgroundRes
import app.styling.withStyledAttributes

internal class DScrollView(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs) {

    init {
        initAttributes(attrs)
    }

    /**
     * Called from init, after ScrollView's own constructor has read the standard attributes.
     */
    fun initAttributes(attrs: AttributeSet?) {
        context.withStyledAttributes(attrs, StyleableAttrs.DScrollView) {
            it.setBackgroundColorAttr(this, 0)
            it.setBackgroundRes(this, 1)
        }
    }
}
