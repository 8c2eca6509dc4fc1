/*
 * Styles an AppCompatButton from StyleableAttrs.DButton at construction. The background comes from
 * a color attribute and a resource, then the text color from a color value and a resource.
 */
package uk.co.valroro.theme.widget.button

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import app.resources.StyleableAttrs
import app.styling.setBackgroundColorAttr
import app.styling.setBackgroundRes
import app.styling.setTextColor
import app.styling.setTextColorRes
import app.styling.withStyledAttributes

internal class DButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {

    init {
        initAttributes(attrs)
    }

    /**
     * Called from init, which runs after AppCompatButton's constructor has read the standard
     * attributes.
     */
    fun initAttributes(attrs: AttributeSet?) {
        context.withStyledAttributes(attrs, StyleableAttrs.DButton) {
            it.setBackgroundColorAttr(this, 0)
            it.setBackgroundRes(this, 1)
            it.setTextColor(this, 2)
            it.setTextColorRes(this, 3)
        }
    }
}
