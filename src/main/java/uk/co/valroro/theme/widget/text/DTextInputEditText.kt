/*
 * Styles a Material TextInputEditText from layout attributes when constructed.
 * applyInputAttributes sends text color, size, compound drawable color, background tint,
 * background and background alpha to app.styling helpers. It then resolves the hint color itself
 * from either a color value or a numeric key.
 */
package uk.co.valroro.theme.widget.text

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText
import app.resources.StyleableAttrs
import app.styling.appComponent
import app.styling.setBackground
import app.styling.setBackgroundAlpha
import app.styling.setBackgroundTint
import app.styling.setCompoundDrawablesColor
import app.styling.setTextColor
import app.styling.setTextSize
import app.styling.withStyledAttributes

class DTextInputEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : TextInputEditText(context, attrs) {

    init {
        applyInputAttributes(attrs)
    }

    fun applyInputAttributes(attrs: AttributeSet?) {
        context.withStyledAttributes(attrs, StyleableAttrs.DTextInputEditText) {
            // The indices are slots in StyleableAttrs.DTextInputEditText. The hint color is at 6
            // here, not 4 as in the sibling views.
            it.setTextColor(this, 5)
            it.setTextSize(this, 1)
            it.setCompoundDrawablesColor(this, 3)
            it.setBackgroundTint(this, 2)
            it.setBackground(this, 4)
            it.setBackgroundAlpha(this, 0)

            // The whole hint branch is skipped when slot 6 is unset.
            if (it.hasValue(6)) {
                val string = it.getString(6)!!
                // Values that are neither "#" colors nor "@" references are numeric keys resolved via appComponent
                if (string.startsWith("#") || string.startsWith("@")) {
                    // State-specific entries in the list are ignored, and only defaultColor is
                    // used.
                    val colorStateList = it.getColorStateList(6)!!
                    this@DTextInputEditText.setHintTextColor(colorStateList.defaultColor)
                } else {
                    // For example, the value "3" becomes appComponent.getColor(3). A non-integer
                    // string makes toInt throw NumberFormatException.
                    this@DTextInputEditText.setHintTextColor(appComponent.getColor(string.toInt()))
                }
            }
        }
    }
}
