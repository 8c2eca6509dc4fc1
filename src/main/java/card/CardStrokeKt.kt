/*
 * Turns a card's outline on or off by setting its stroke width to one dip in whole pixels, or
 * zero.
 */
package card

import android.util.TypedValue
import com.google.android.material.card.MaterialCardView

fun MaterialCardView.setStrokeEnabled(enabled: Boolean) = (context.resources.displayMetrics
    .let { metrics ->
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            1f,
            metrics
        ).toInt()
    }.apply {
        // Here this is the converted width; toInt truncates, so at 0.75 density it becomes 0.
        strokeWidth = if (enabled) this else 0
    }).let { }
