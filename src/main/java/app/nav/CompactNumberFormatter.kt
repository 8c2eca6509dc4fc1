/*
 * Shortens a count into a label. The Int form widens to Long, a negative count gets a minus sign
 * and is formatted again as positive, and anything of a thousand or more is cut to tenths of K or
 * M before short chooses whole or one-decimal output.
 */
package app.nav

import java.util.Locale

/**
 * Writes counts the short way: up to 999 as they are, then thousands as K and millions as M with at
 * most one decimal (1234 is "1.2K", 1500000 is "1.5M", 12000 is "12K").
 */
object CompactNumberFormatter {

    fun format(count: Int): String = format(count.toLong())

    fun format(count: Long): String = when {
        count < 0 -> "-" + format(-count)
        count < 1_000 -> count.toString()
        // Integer division truncates rather than rounds, so 1999 gives 19 tenths and prints as
        // 1.9K.
        count < 1_000_000 -> short(count / 100, "K")
        else -> short(count / 100_000, "M")
    }

    /** [tenths] is the count in tenths of the unit, rounded down. */
    private fun short(tenths: Long, unit: String): String =
        if (tenths % 10 == 0L || tenths >= 100) "${tenths / 10}$unit"
        else String.format(Locale.US, "%d.%d%s", tenths / 10, tenths % 10, unit)
}
