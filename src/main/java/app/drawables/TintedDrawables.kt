package app.drawables

import android.app.Application
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Creates tinted drawable.
 * Recreates drawable resource with given color and [PorterDuff.Mode].
 *
 * @param resId Resource id of drawable which will be tinted
 * @param color Tint color
 * @param mode [PorterDuff.Mode] for tint filter algorithm
 */
fun createTintedDrawable(
    application: Application,
    @DrawableRes resId: Int,
    @ColorInt color: Int,
    mode: PorterDuff.Mode? = null
): Drawable {
    // Load resource drawable from resource id
    val drawableRes = AppCompatResources.getDrawable(application, resId)!!
    // Create drawable copy, i.e. we cannot change
    // state of the drawable from the resource
    var drawableCopy: Drawable? = drawableRes.constantState?.newDrawable()?.mutate()
    // Falls back to an empty ShapeDrawable when the resource gives no constant state, so the
    // caller always gets a non-null drawable.
    val result: Drawable

    // Tint new drawable
    if (drawableCopy != null) {
        // Wrapping lets DrawableCompat apply tint on API levels without native tint support.
        result = DrawableCompat.wrap(drawableCopy)
        DrawableCompat.setTint(result, color)
        // With no mode given, the drawable keeps its default tint mode.
        if (mode != null) {
            DrawableCompat.setTintMode(result, mode)
        }
    } else {
        result = ShapeDrawable()
    }

    return result
}
