/*
 * Replaces a color's alpha byte with a 0–1 fraction, rounding: e.g. 0.5 gives 128, so 0x80 plus
 * the RGB bits.
 */
package app.styling

import androidx.annotation.ColorInt
import androidx.annotation.FloatRange
import kotlin.math.roundToInt

@ColorInt
fun Int.withAlphaFloat(@FloatRange(from = 0.0, to = 1.0) alpha: Float): Int {
    return withAlphaFraction(alpha)
}

@ColorInt
fun Int.withAlphaFraction(@FloatRange(from = 0.0, to = 1.0) alpha: Float): Int {
    return (this and 0xffffff) or ((255 * alpha).roundToInt() shl 24)
}
