package app.wall

import android.content.Context
import android.text.format.DateFormat
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Formats the time a scheduled post goes out, in the device's zone and its 12/24-hour setting.
 */
object ScheduleFormatter {

    fun formatScheduledSystemZone(context: Context, scheduledAt: ZonedDateTime): String {
        val pattern = if (DateFormat.is24HourFormat(context)) "d MMM yyyy, HH:mm" else "d MMM yyyy, h:mm a"
        return scheduledAt.withZoneSameInstant(ZoneId.systemDefault())
            .format(DateTimeFormatter.ofPattern(pattern, Locale.getDefault()))
    }
}
