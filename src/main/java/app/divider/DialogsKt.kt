/*
 * Builds a themed dialog whose body is a scrollable text view, shows it at once and returns it so
 * the caller can keep or dismiss it.
 */
package app.divider

import android.content.Context
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import dialog.themedDialog
import uk.co.valroro.cvgnation.R
import uk.co.valroro.lib.dialog.ThemedDialog

fun Context.showInfoDialog(cancelScrollText1: String?, displayText: String?, scrollText: String?): ThemedDialog {
    val dialog = themedDialog(this) { builder ->
        builder.setFooterText(this@showInfoDialog.getString(R.string.spotify_required))
        builder.setMessage(this@showInfoDialog.getString(R.string.cancel_button))
        builder.setCustomView { parentView ->
            val inflater = LayoutInflater.from(parentView.context)
            val view = inflater.inflate(R.layout.popup_scrollingtext, parentView, false)
            val textView = view.findViewById<View>(R.id.scrollingText) as TextView
            // ScrollingMovementMethod lets the text view scroll its own content when the text is
            // taller than the view.
            textView.movementMethod = ScrollingMovementMethod()
            // A non-null first argument takes precedence, and the other two strings are then
            // ignored.
            if (cancelScrollText1 != null) {
                textView.text = cancelScrollText1
            } else {
                val scrollTextView = StringBuilder()
                // Each part is skipped when it equals the literal "[]", so two such values leave
                // the text empty; when both are kept, displayText comes first on its own line.
                if (!TextUtils.equals(displayText, "[]")) scrollTextView.append(displayText + "\n")
                if (!TextUtils.equals(scrollText, "[]")) scrollTextView.append(scrollText)
                textView.text = scrollTextView.toString()
            }
            // The view was inflated with attachToRoot false, so it is added to the parent here.
            parentView.addView(view)
        }

        builder.setNegativeAction { it.dismiss() }
    }
    dialog.show()
    return dialog
}
