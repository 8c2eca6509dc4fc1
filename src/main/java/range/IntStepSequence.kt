package range

import progression.lastElement

/**
 * A sequence of Int values from [start] towards [endInclusive] with a non-zero [step].
 *
 * If [step] is positive the values increase, if it is negative they decrease.
 */
public open class IntStepSequence
        /**
         * endInclusive stores the result of lastElement, not the argument, so equality, hashing
         * and iteration all use that value.
         */
        internal constructor(start: Int, endInclusive: Int, step: Int) : Iterable<Int> {

    init {
        if (step == 0) throw IllegalArgumentException("Step must be non-zero.")
        // This is rejected because toString and step() negate step, and negating Int.MIN_VALUE
        // overflows back to itself.
        if (step == Int.MIN_VALUE) throw IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.")
    }

    /**
     * The first element in the progression.
     */
    public val start: Int = start

    /**
     * The last element in the progression, computed from the given bounds and [step].
     */
    public val endInclusive: Int = lastElement(start, endInclusive, step)

    /**
     * The step of the progression.
     */
    public val step: Int = step


    override fun iterator(): IntIterator = IntStepIterator(start, endInclusive, step)

    /**
     * Checks if the progression is empty.
     *
     * Progression with a positive step is empty if its first element is greater than the last element.
     * Progression with a negative step is empty if its first element is less than the last element.
     */
    public open fun isEmpty(): Boolean = if (step > 0) start > endInclusive else start < endInclusive

    // All empty sequences are equal whatever their bounds or step, and hashCode returns -1 for
    // them to match.
    override fun equals(other: Any?): Boolean =
            other is IntStepSequence && (isEmpty() && other.isEmpty() ||
                    start == other.start && endInclusive == other.endInclusive && step == other.step)

    override fun hashCode(): Int =
            if (isEmpty()) -1 else (31 * (31 * start + endInclusive) + step)

    override fun toString(): String =
            if (step > 0) "$start..$endInclusive step $step" else "$start downTo $endInclusive step ${-step}"

    companion object {

        fun of(start: Int, end: Int, step: Int): IntStepSequence = IntStepSequence(start, end, step)
    }
}
