/*
 * calculateRadius returns the diagonal of the area, so a 300 by 400 area gives 500.
 */
package util

import kotlin.math.hypot

object ImageLoader {

    /**
     * The radius of a circle, centred on a corner, that covers the whole width by height area.
     */
    fun calculateRadius(width: Int, height: Int): Float =
        hypot(width.toDouble(), height.toDouble()).toFloat()
}
