/*
 * Small view helpers, each setting one property or listener.
 */
package oh

import android.view.View
import android.widget.EditText
import android.widget.TextView

/**
 * Applies a Typeface style (the Typeface.BOLD and Typeface.ITALIC bits) to the text's typeface.
 */
fun TextView.applyTextStyle(style: Int) {
    // Passing the current typeface keeps its family and changes only the style.
    setTypeface(typeface, style)
}

/**
 * Keeps the input to one line, or lets it wrap over as many lines as it needs.
 */
fun EditText.setSingleLineInput(singleLine: Boolean) {
    isSingleLine = singleLine
}

/**
 * Replaces the view's focus change listener with [action].
 */
fun View.doOnFocusChange(action: (view: View, hasFocus: Boolean) -> Unit) {
    // A view holds one focus listener, so a later call replaces the action of an earlier one.
    onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> action(view, hasFocus) }
}
