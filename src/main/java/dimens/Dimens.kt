package dimens

import android.content.Context
import android.util.TypedValue

object Dimens {

    /**
     * Converts [dp] density-independent pixels to pixels at the display density of [context].
     */
    fun dpToPx(context: Context, dp: Int): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics)
}
