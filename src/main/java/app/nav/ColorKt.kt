package app.nav

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.IntegerRes

/**
 * Get a [Color] with the same RGB channels, with the provided alpha transparency.
 *
 * [alphaResId] should be an integer resource resolving to an alpha percentage, between 1-100.
 *
 * @param color The Color to update alpha values for
 * @param alphaResId An integer resource to an alpha percentage between 1-100
 * @return The modified [Color] with the new alpha channel
 */
fun Context.alphaColor(@ColorInt color: Int, @IntegerRes alphaResId: Int): Int {
    val alphaPercent = resources.getInteger(alphaResId)
    // A percentage is scaled to 0..255 and truncated. For example, 50 gives 127 and 100 gives 255.
    val alphaTransparency = ((alphaPercent.toFloat() * 255f) / 100f).toInt()
    // The old alpha byte is cleared and replaced, and the RGB bytes are kept.
    return (alphaTransparency shl 24) or (color and 0x00ffffff)
}
