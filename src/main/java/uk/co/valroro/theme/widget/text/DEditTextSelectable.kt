/*
 * Styles an EditTextSelectable from layout attributes at construction. The shared app.styling
 * helpers apply text color, size, compound drawable color and background by slot index. The hint
 * color is parsed here because it may be a literal color, a resource reference or a numeric key.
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
import uk.co.valroro.view.EditTextSelectable

class DEditTextSelectable @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet?
) : EditTextSelectable(context, attr) {

    init {
        applySelectableAttributes(attr)
    }

    fun applySelectableAttributes(attrs: AttributeSet?) {
        context.withStyledAttributes(attrs, StyleableAttrs.DEditTextSelectable) {
            it.setTextColor(this, 3)
            it.setTextSize(this, 0)
            it.setCompoundDrawablesColor(this, 1)
            it.setBackground(this, 2)

            // Slot 4 is the hint color. Nothing changes when the attribute is absent.
            if (it.hasValue(4)) {
                val string = it.getString(4)!!
                // Values that are neither "#" colors nor "@" references are numeric keys resolved via appComponent
                if (string.startsWith("#") || string.startsWith("@")) {
                    // A "#" literal or "@" reference is parsed as a ColorStateList, and only its
                    // default color becomes the hint color.
                    val colorStateList = it.getColorStateList(4)!!
                    this@DEditTextSelectable.setHintTextColor(colorStateList.defaultColor)
                } else {
                    // A plain number such as "7" resolves through appComponent.getColor(7). Any
                    // other text makes toInt throw.
                    this@DEditTextSelectable.setHintTextColor(appComponent.getColor(string.toInt()))
                }
            }
        }
    }
}
