/*
 * Makes ClickableSpans in a TextView respond to touch. A press highlights the span under the
 * finger by selecting its range, and a release calls its onClick. The touch point is turned into a
 * character offset through the view's padding, scroll and layout. Events that land on no span
 * clear the selection and are reported as unhandled, so the TextView can process them.
 */
package uk.co.valroro.disciple.core.kernel.span

import android.text.Selection
import android.text.Spannable
import android.text.method.BaseMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

class ClickableMovementMethod : BaseMovementMethod() {

    override fun canSelectArbitrarily(): Boolean {
        return false
    }

    override fun initialize(widget: TextView,
                            text: Spannable) {
        Selection.removeSelection(text)
    }

    override fun onTouchEvent(widget: TextView,
                              buffer: Spannable,
                              event: MotionEvent): Boolean {

        val action = event.actionMasked

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            var x = event.x.toInt()
            var y = event.y.toInt()

            // Converts view coordinates to layout coordinates: padding is removed, then scroll is
            // added, so that text scrolled out of view is still hit.
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop

            x += widget.scrollX
            y += widget.scrollY

            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line,
                x.toFloat())

            val span = buffer.getSpans(off,
                off,
                ClickableSpan::class.java)

            if (span.isNotEmpty()) {
                if (action == MotionEvent.ACTION_UP) {
                    // When several spans cover the offset, only the first one returned is used.
                    span[0].onClick(widget)
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                        buffer.getSpanStart(span[0]),
                        buffer.getSpanEnd(span[0]))
                }
                return true
            }

            Selection.removeSelection(buffer)
        }

        return false
    }
}
