/*
 * Turns a card's outline on or off.
 */
package app.card

import com.google.android.material.card.MaterialCardView

/**
 * Shows the card's outline one pixel per density unit wide, or none.
 */
fun MaterialCardView.setStrokeEnabled(enabled: Boolean) {
    // Density 2.75 truncates to a 2 px stroke. Density 0.75 truncates to 0 and is then raised to
    // 1.
    strokeWidth = if (enabled) resources.displayMetrics.density.toInt().coerceAtLeast(1) else 0
}
