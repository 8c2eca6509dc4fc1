/*
 * Splits the seconds into hours, minutes and seconds, and picks the format by whether hours is
 * zero.
 */
package app.list

import java.util.Locale

/**
 * Writes a length of time in seconds as a clock reading: "m:ss" under an hour (90 gives "1:30"),
 * "h:mm:ss" from an hour on (3725 gives "1:02:05").
 */
class DurationFormatter {

    fun format(seconds: Int): String {
        // Negative input counts as zero and gives "0:00".
        val total = seconds.coerceAtLeast(0)
        val hours = total / 3600
        val minutes = total % 3600 / 60
        val secs = total % 60
        return if (hours > 0) {
            // Locale.US keeps the digits ASCII whatever the device's locale.
            String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs)
        } else {
            String.format(Locale.US, "%d:%02d", minutes, secs)
        }
    }
}
