package range

/**
 * Ensures that [value] lies between [minimumValue] and [maximumValue].
 *
 * @return [value] if it's inside the bounds, [minimumValue] if it is less than it,
 * or [maximumValue] if it is greater than it.
 */
fun coerceIn(value: Int, minimumValue: Int, maximumValue: Int): Int {
    // Inverted bounds are an error rather than an empty result.
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (value < minimumValue) return minimumValue
    if (value > maximumValue) return maximumValue
    return value
}

/**
 * Returns a progression from [start] down to [end] with step -1.
 */
fun downTo(start: Int, end: Int): IntStepSequence {
    return IntStepSequence.of(start, end, -1)
}

/**
 * Returns a progression over the same bounds whose step has the size of [step] and keeps the current direction.
 */
public infix fun IntStepSequence.step(step: Int): IntStepSequence {
    NetworkMessages.checkStepPositive(step > 0, step)
    // The direction comes from the receiver: on a descending sequence, step 3 becomes -3.
    return IntStepSequence.of(start, endInclusive, if (this.step > 0) step else -step)
}

/**
 * Returns a range from the current value up to but excluding the specified [to] value.
 */
fun Int.until(to: Int): IntRange {
    // Computing to - 1 would overflow at Int.MIN_VALUE, and no Int lies below it, so the range is
    // empty.
    if (to <= Int.MIN_VALUE) return IntRange.EMPTY
    return IntRange(this, to - 1)
}


/**
 * Returns the larger of two values.
 */
fun max(a: Int, b: Int): Int = if (a >= b) a else b
/**
 * For this and every other max and min here, a tie returns a.
 */
fun max(a: Long, b: Long): Long = if (a >= b) a else b


/**
 * Returns the smaller of two values.
 */
fun min(a: Int, b: Int): Int = if (a <= b) a else b
fun min(a: Long, b: Long): Long = if (a <= b) a else b
