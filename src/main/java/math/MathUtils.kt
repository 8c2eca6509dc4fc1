/*
 * Wraps Kotlin's roundToInt, which rounds ties toward positive infinity (for example, -2.5 gives
 * -2) and throws for NaN.
 */
package math

import kotlin.math.roundToInt

object MathUtils {
    fun roundToInt(value: Float): Int = value.roundToInt()
}
