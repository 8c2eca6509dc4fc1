/*
 * Styles a Material TextInputLayout from layout attributes at construction. Counter text color,
 * helper text color and hint colors are read from the DTextInputLayout styleable set by slot
 * index.
 */
package uk.co.valroro.theme.widget.text

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputLayout
import app.resources.StyleableAttrs
import app.styling.setCounterTextColor
import app.styling.setHelperTextColor
import app.styling.setHintColors
import app.styling.withStyledAttributes

class DTextInputLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : TextInputLayout(context, attrs) {

    init {
        applyLayoutAttributes(attrs)
    }

    fun applyLayoutAttributes(attrs: AttributeSet?) {
        // This only touches the layout's own counter, helper and hint colors. The inner edit field
        // is styled by its own class.
        context.withStyledAttributes(attrs, StyleableAttrs.DTextInputLayout) {
            it.setCounterTextColor(this, 0)
            it.setHelperTextColor(this, 1)
            it.setHintColors(this, 2)
        }
    }
}
