/*
 * Extension wrappers that set a view's background colour and a TextView's text colour through the
 * platform setters.
 */
package app.views

import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt

/** Paints the view's background in one plain color. */
fun View.applyBackgroundColor(@ColorInt color: Int) {
    setBackgroundColor(color)
}

/** Sets the text color. */
fun TextView.applyTextColor(@ColorInt color: Int) {
    setTextColor(color)
}
