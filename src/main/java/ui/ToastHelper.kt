/*
 * Picks LENGTH_LONG or LENGTH_SHORT from the flag and, when centered, moves the toast to the
 * middle with no offset.
 */
package ui

import android.content.Context
import android.view.Gravity
import android.widget.Toast

/** Builds the app's toasts; the caller shows them. */
class ToastHelper {

    fun makeToast(context: Context, message: String, long: Boolean, centered: Boolean): Toast =
        Toast.makeText(context, message, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).apply {
            if (centered) setGravity(Gravity.CENTER, 0, 0)
        }
}
