/*
 * Extension helpers that adjust a packed ARGB color int.
 */
package app.theme

import android.graphics.Color
import androidx.core.graphics.ColorUtils
import kotlin.math.roundToInt

/**
 * Alpha is a 0..1 fraction scaled to 0..255, e.g. 0.5 becomes 128.
 */
fun Int.withAlpha(alpha: Float): Int = ColorUtils.setAlphaComponent(this, (alpha * 255).roundToInt())

fun Int.withSaturation(saturation: Float): Int {
    val hsv = FloatArray(3)
    Color.colorToHSV(this, hsv)
    hsv[1] = hsv[1] * saturation
    return Color.HSVToColor(hsv)
}
