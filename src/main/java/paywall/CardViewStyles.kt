/*
 * Sets the card's stroke color and converted width when shouldStroke is true, and otherwise only
 * zeroes the width.
 */
package paywall

import com.google.android.material.card.MaterialCardView

internal fun MaterialCardView.applyStroke(selectColor: Int, shouldStroke: Boolean, selectedStrokeWidth: Int) {
    if (shouldStroke) {
        strokeColor = selectColor
        strokeWidth = selectedStrokeWidth.toDp().toInt()
    } else {
        strokeWidth = 0.toDp().toInt()
    }
}
