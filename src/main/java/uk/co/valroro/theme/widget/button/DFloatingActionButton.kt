/*
 * Tints a Material FloatingActionButton from StyleableAttrs.DFloatingActionButton during
 * construction: one value goes to the background tint list and the other to the image tint.
 */
package uk.co.valroro.theme.widget.button

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.resources.StyleableAttrs
import app.styling.setBackgroundTintList
import app.styling.setImageTint
import app.styling.withStyledAttributes

internal class DFloatingActionButton(context: Context, attrs: AttributeSet?) : FloatingActionButton(context, attrs) {

    init {
        initAttributes(attrs)
    }

    /**
     * Called from init once the FloatingActionButton constructor has finished, so these values are
     * set after the superclass styling.
     */
    fun initAttributes(attrs: AttributeSet?) {
        context.withStyledAttributes(attrs, StyleableAttrs.DFloatingActionButton) {
            it.setBackgroundTintList(this, 0)
            it.setImageTint(this, 1)
        }
    }
}
