/*
 * Styles an AppCompatEditText from layout attributes at construction. applyEditTextAttributes
 * reads the DEditText styleable set and passes the text color, cursor color, background,
 * background tint and background alpha slots to app.styling helpers.
 */
package uk.co.valroro.theme.widget.text

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import app.resources.StyleableAttrs
import app.styling.setBackground
import app.styling.setBackgroundAlpha
import app.styling.setCursorColor
import app.styling.setEditTextBackgroundTint
import app.styling.setTextColor
import app.styling.withStyledAttributes

class DEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : AppCompatEditText(context, attrs) {

    init {
        applyEditTextAttributes(attrs)
    }

    fun applyEditTextAttributes(attrs: AttributeSet?) {
        context.withStyledAttributes(attrs, StyleableAttrs.DEditText) {
            it.setTextColor(this, 4)
            it.setCursorColor(this, 2)
            it.setBackground(this, 3)
            it.setEditTextBackgroundTint(this, 1)
            // Slot 0 is read last although it comes first in the array. The indices follow the
            // styleable order, not the call order.
            it.setBackgroundAlpha(this, 0)
        }
    }
}
