/*
 * Styles an AppCompatTextView from layout attributes as it is built. The init block passes the
 * AttributeSet to applyTextAttributes. That method reads the attributes against the
 * DAppCompatTextView styleable set and passes each slot index to an app.styling helper.
 */
package uk.co.valroro.theme.widget.text

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.resources.StyleableAttrs
import app.styling.setBackground
import app.styling.setBackgroundTint
import app.styling.setCompoundDrawablesColor
import app.styling.setTextColor
import app.styling.setTextSize
import app.styling.withStyledAttributes

class DAppCompatTextView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet?
) : AppCompatTextView(context, attr) {

    init {
        applyTextAttributes(attr)
    }

    fun applyTextAttributes(attrs: AttributeSet?) {
        // Each index is a slot position within StyleableAttrs.DAppCompatTextView. It must match
        // that array's order, not the order of the calls below.
        context.withStyledAttributes(attrs, StyleableAttrs.DAppCompatTextView) {
            it.setTextColor(this, 4)
            it.setTextSize(this, 0)
            it.setBackgroundTint(this, 1)
            it.setCompoundDrawablesColor(this, 2)
            it.setBackground(this, 3)
        }
    }
}
