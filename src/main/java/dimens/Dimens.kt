/*
 * Converts density-independent pixels to float pixels using Android's TypedValue rules.
 */
package dimens

import android.content.Context
import android.util.TypedValue
import android.view.View

object Dimens {

    /**
     * Converts [dp] density-independent pixels to pixels at the display density of [context].
     */
    fun dpToPx(context: Context, dp: Int): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics)

    /**
     * Takes the density from the view's context: 16 dp at density 2 gives 32f.
     */
    fun dpToPx(view: View, dp: Int): Float = dpToPx(view.context, dp)
}
