/*
 * The dp-to-px conversion goes through Dimens; px-to-dp divides by the density.
 */
package dimens

import android.content.Context

/**
 * Whole-pixel conversions between density-independent pixels and pixels at the display density of
 * the context, for sizes that views take as ints.
 */
object DimensionUtils {

    /**
     * Truncates the result: 3 dp at density 1.5 is 4.5, which gives 4.
     */
    fun dpToPx(context: Context, dp: Int): Int = Dimens.dpToPx(context, dp).toInt()

    fun pxToDp(context: Context, px: Int): Float = px / context.resources.displayMetrics.density
}
