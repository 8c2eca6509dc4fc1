package range

/**
 * A range of values of type `Int`.
 */
class IntRange(start: Int, endInclusive: Int) : IntStepSequence(start, endInclusive, 1) {


    /**
     * The step is always 1, so only the ascending emptiness check applies.
     */
    override fun isEmpty(): Boolean = start > endInclusive

    override fun equals(other: Any?): Boolean =
            other is IntRange && (isEmpty() && other.isEmpty() ||
                    start == other.start && endInclusive == other.endInclusive)

    /**
     * Empty ranges hash to -1 because equals treats all of them as equal.
     */
    override fun hashCode(): Int =
            if (isEmpty()) -1 else (31 * start + endInclusive)

    override fun toString(): String = "$start..$endInclusive"

    /**
     * Checks whether the specified [value] belongs to the range.
     */
    operator fun contains(value: Int): Boolean = start <= value && value <= endInclusive

    /** The upper bound of the range as a boxed value. */
    fun boxedEndInclusive(): Int? = endInclusive

    /** The lower bound of the range as a boxed value. */
    fun boxedStart(): Int? = start

    companion object {
        /** An empty range of values of type Int. */
        val EMPTY = IntRange(1, 0)
    }
}
