/*
 * Builds a rectangle drawable filled with the theme's POST_BACKGROUND color, with a 5dp corner
 * radius converted to whole pixels for the display's density.
 */
package app.dialogs

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import app.drawables.ShapeBuilder
import app.theme.ColorRole

fun Context.createBackground(): Drawable {
    val displayMetrics = resources.displayMetrics
    return ShapeBuilder().rectangle()
        .solidColor(ColorRole.POST_BACKGROUND.colorInt(this))
        .cornerRadius(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, displayMetrics).toInt()
        )
        .build()
}
