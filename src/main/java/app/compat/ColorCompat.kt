/*
 * Resolves drawable resources through ContextCompat, using the given context's theme, and may
 * return null.
 */
package app.compat

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

object ColorCompat {

    /**
     * The drawable for a resource id; a colour resource comes back as a ColorDrawable.
     */
    fun drawable(context: Context, @DrawableRes id: Int): Drawable? =
        ContextCompat.getDrawable(context, id)
}
