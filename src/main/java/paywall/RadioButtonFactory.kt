/*
 * Builds a RadioButton in this view's context with weight 1, so buttons in a RadioGroup share
 * spare space equally. Its radio circle is replaced with a transparent drawable so only the text
 * and compound drawables show, and it gets padding in toDp units.
 */
package paywall

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.content.ContextCompat

internal fun View.createRadioButton(): RadioButton {
    return RadioButton(context).apply {
        layoutParams = RadioGroup.LayoutParams(
            RadioGroup.LayoutParams.WRAP_CONTENT,
            RadioGroup.LayoutParams.WRAP_CONTENT
        ).apply { weight = 1.0f }

        buttonDrawable = ContextCompat.getDrawable(context, android.R.color.transparent) // hide radio button

        compoundDrawablePadding = 6.toDp().toInt()
        setPadding(12.toDp().toInt(), 4.toDp().toInt(), 12.toDp().toInt(), 4.toDp().toInt())
    }
}
