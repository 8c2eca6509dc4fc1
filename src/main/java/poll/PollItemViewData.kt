/*
 * Snapshot of one answer for PollItemView; percent is a 0-to-1 fraction.
 */
package poll

import math.MathUtils

data class PollItemViewData(
    val content: String,
    val voted: Boolean,
    val percent: Float,
    val showResults: Boolean,
    val isPremium: Boolean
) {
    val percentValue = MathUtils.roundToInt(percent * 100)
}
