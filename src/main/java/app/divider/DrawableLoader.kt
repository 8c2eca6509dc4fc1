/*
 * Loads a drawable resource, logging any exception and returning null instead of throwing.
 */
package app.divider

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat
import timber.log.Timber

fun Context.loadDrawable(res: Int): Drawable? {
    var resultDrawable: Drawable? = null
    try {
        resultDrawable = ResourcesCompat.getDrawable(resources, res, null)
    } catch (e: Exception) {
        // Logs fixed text when the exception has no message.
        Timber.e(e.message ?: "Unknown error getting Drawable")
    }
    return resultDrawable
}
