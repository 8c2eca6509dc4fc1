package range

import java.util.NoSuchElementException

/**
 * An iterator over a sequence of values of type `Int`.
 * @property [start] first value in the sequence.
 * @property [end] last value in the sequence.
 * @property [step] an int value to add to each next value.
 */
class IntStepIterator(start: Int, val end: Int, val step: Int) : IntIterator() {

    private var hasNextValue: Boolean = if (step > 0) start <= end else start >= end

    /**
     * When the sequence is empty, next is set to end, so the first nextInt takes the end branch
     * and throws.
     */
    private var next: Int = if (!hasNextValue) end else start

    override fun hasNext(): Boolean = hasNextValue

    override fun nextInt(): Int {
        val value = next
        // Iteration stops on exact equality with end, so step is never added after end is
        // returned, and the Int limits are not crossed.
        if (value == end) {
            if (!hasNextValue) throw NoSuchElementException()
            hasNextValue = false
        } else {
            next += step
        }
        return value
    }
}
