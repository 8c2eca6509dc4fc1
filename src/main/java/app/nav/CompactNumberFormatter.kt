package app.nav

import java.util.Locale

/**
 * Short counts for buttons and badges: 999, 1.2K, 12K, 3.4M.
 */
object CompactNumberFormatter {

    fun format(value: Long): String {
        val abs = Math.abs(value)
        return when {
            abs < 1_000 -> value.toString()
            abs < 1_000_000 -> compact(value / 1_000.0, "K")
            abs < 1_000_000_000 -> compact(value / 1_000_000.0, "M")
            else -> compact(value / 1_000_000_000.0, "B")
        }
    }

    private fun compact(scaled: Double, suffix: String): String =
        if (Math.abs(scaled) < 10) String.format(Locale.US, "%.1f", Math.floor(scaled * 10) / 10).removeSuffix(".0") + suffix
        else Math.floor(scaled).toLong().toString() + suffix
}
