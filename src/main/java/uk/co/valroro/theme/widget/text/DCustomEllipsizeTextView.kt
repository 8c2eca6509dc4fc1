/*
 * Styles an EllipsizeTextView from layout attributes during construction. Text color, size,
 * compound drawable color and background go to shared app.styling helpers by slot index. The hint
 * color is resolved inline because its attribute can hold either a color or a numeric key.
 */
package uk.co.valroro.theme.widget.text

import android.content.Context
import android.util.AttributeSet
import app.resources.StyleableAttrs
import app.styling.appComponent
import app.styling.setBackground
import app.styling.setCompoundDrawablesColor
import app.styling.setTextColor
import app.styling.setTextSize
import app.styling.withStyledAttributes
import view.EllipsizeTextView

class DCustomEllipsizeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : EllipsizeTextView(context, attrs) {

    init {
        applyEllipsizeAttributes(attrs)
    }

    fun applyEllipsizeAttributes(attrs: AttributeSet?) {
        context.withStyledAttributes(attrs, StyleableAttrs.DCustomEllipsizeTextView) {
            it.setTextColor(this, 3)
            it.setTextSize(this, 0)
            it.setCompoundDrawablesColor(this, 1)
            it.setBackground(this, 2)

            // Slot 4 holds the hint color. It is read as a raw string first so that its form
            // decides how it is resolved.
            if (it.hasValue(4)) {
                val string = it.getString(4)!!
                // Values that are neither "#" colors nor "@" references are numeric keys resolved via appComponent
                if (string.startsWith("#") || string.startsWith("@")) {
                    // Only the state list's default color is applied, so any per-state hint colors
                    // are dropped.
                    val colorStateList = it.getColorStateList(4)!!
                    this@DCustomEllipsizeTextView.setHintTextColor(colorStateList.defaultColor)
                } else {
                    // For example, "12" becomes appComponent.getColor(12). A value that is not an
                    // integer makes toInt throw NumberFormatException.
                    this@DCustomEllipsizeTextView.setHintTextColor(appComponent.getColor(string.toInt()))
                }
            }
        }
    }
}
