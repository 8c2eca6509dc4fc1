/*
 * Renders a scheduled time through the scheduled_for string, converting it to the given zone or,
 * by default, the device's.
 */
package app.wall

import android.content.Context
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import uk.co.valroro.cvgnation.R

/**
 * Day and month names come from the JVM default locale at the moment this formatter is created.
 */
private val formatter = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm (z)")

fun Context.formatScheduled(
  date: ZonedDateTime,
  zoneId: ZoneId = ZoneId.systemDefault()
): CharSequence {
  // Same instant in the target zone; for example, 12:00 UTC appears as 13:00 in a zone one hour
  // ahead.
  val zonedDate = date.withZoneSameInstant(zoneId)
  return getString(R.string.scheduled_for, formatter.format(zonedDate))
}
