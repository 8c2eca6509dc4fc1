/*
 * Applies colours and line settings to text views. setCursorColor builds a solid rectangle
 * drawable sized from screen density and line height and hands it to setCursorDrawable; the other
 * methods each call one TextView setter.
 */
package app.util

import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorInt
import app.theme.setCursorDrawable

object TextStyler {

    private const val CURSOR_WIDTH_DP = 2f

    /**
     * Gives [view] a text cursor of [color], [CURSOR_WIDTH_DP] wide.
     */
    fun setCursorColor(view: EditText, @ColorInt color: Int) {
        // At density 2.75, 2 dp gives 5.5 px, which rounds to 6 for the drawable's width.
        val width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, CURSOR_WIDTH_DP, view.resources.displayMetrics
        )
        val cursor = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(color)
            setSize(Math.round(width), view.lineHeight)
        }
        view.setCursorDrawable(cursor)
    }

    fun applyTextColor(view: TextView, @ColorInt color: Int) {
        view.setTextColor(color)
    }

    fun applyColor(view: TextView, @ColorInt color: Int) {
        view.setTextColor(color)
    }

    fun setLinkColor(view: TextView, @ColorInt color: Int) {
        view.setLinkTextColor(color)
    }

    /**
     * Lets the text of [view] wrap over as many lines as it needs, or keeps it to one line.
     */
    fun setMultiLine(view: TextView, multiLine: Boolean) {
        view.isSingleLine = !multiLine
        // Multi-line sets maxLines to Int.MAX_VALUE, which leaves no practical limit.
        view.maxLines = if (multiLine) Int.MAX_VALUE else 1
    }
}
