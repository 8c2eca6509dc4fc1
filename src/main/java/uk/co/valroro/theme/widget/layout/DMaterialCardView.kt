/*
 * Styles a MaterialCardView's background and stroke color from StyleableAttrs.DMaterialCardView
 * during construction, and exposes a switch for the stroke. It is open, and
 * DSquareMaterialCardView extends it and inherits this setup.
 */
package uk.co.valroro.theme.widget.layout

import android.content.Context
import android.util.AttributeSet
import card.setStrokeEnabled
import com.google.android.material.card.MaterialCardView
import app.resources.StyleableAttrs
import app.styling.setCardBackgroundColor
import app.styling.setStrokeColor
import app.styling.withStyledAttributes

open class DMaterialCardView(context: Context, attrs: AttributeSet?) : MaterialCardView(context, attrs) {

    init {
        initAttributes(attrs)
    }

    fun initAttributes(attrs: AttributeSet?) {
        context.withStyledAttributes(attrs, StyleableAttrs.DMaterialCardView) {
            it.setCardBackgroundColor(this, 0)
            it.setStrokeColor(this, 2, 1)
        }
    }

    /**
     * Forwards the flag straight to setStrokeEnabled.
     */
    fun setStateFlag(displayed: Boolean) {
        setStrokeEnabled(displayed)
    }
}
