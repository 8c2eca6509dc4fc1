/*
 * Replaces the alpha byte of an ARGB colour int. adjustAlpha masks off the top eight bits and ORs
 * in the new alpha shifted into them, while the extension forms take a fraction instead.
 */
package app.styling

import androidx.annotation.ColorInt
import androidx.annotation.FloatRange
import androidx.annotation.IntRange

object ColorHelper {

    /**
     * Keeps the RGB bits of [color] and replaces its alpha with [alpha] (0 to 255).
     */
    @ColorInt
    fun adjustAlpha(@ColorInt color: Int, @IntRange(from = 0, to = 255) alpha: Int): Int {
        // Example: 0xFF336699 with alpha 128 gives 0x336699 or 0x80000000, that is 0x80336699.
        return (color and 0xffffff) or (alpha shl 24)
    }
}

/**
 * Keeps the RGB bits and replaces alpha with [alpha] of 255, e.g. 0.5 gives 128 (0x80).
 */
@ColorInt
fun Int.withAlpha(@FloatRange(from = 0.0, to = 1.0) alpha: Float): Int = withAlphaFraction(alpha)

/** The alpha-first form of [Float.withAlpha], as a plain call. */
fun withAlpha(alpha: Float, color: Int): Int = alpha.withAlpha(color)
