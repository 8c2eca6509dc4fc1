/*
 * Multi-autocomplete text field that calls onSelectionChanged when a touch release moves the
 * selection. It also makes replaceText public.
 */
package uk.co.valroro.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView

open class EditTextSelectable(
    context: Context, attrs: AttributeSet?
) : AppCompatMultiAutoCompleteTextView(context, attrs) {

    /**
     * A no-op by default. Only touch-up changes fire it, not keyboard or programmatic selection
     * changes.
     */
    var onSelectionChanged: () -> Unit = {}

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        var res: Boolean

        if (event.action == MotionEvent.ACTION_UP) {
            // The selection is captured before super handles the release, so the comparison sees
            // only that release's effect.
            val start = selectionStart
            val end = selectionEnd
            res = super.onTouchEvent(event)
            if (start != selectionStart || end != selectionEnd) {
                onSelectionChanged()
            }
        } else {
            res = super.onTouchEvent(event)
        }
        return res
    }

    /**
     * Widens the protected method to public so outside code can replace the current token.
     */
    public override fun replaceText(text: CharSequence?) {
        super.replaceText(text)
    }
}
