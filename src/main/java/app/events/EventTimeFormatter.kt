/*
 * Turns an event's instant and optional API time zone into display strings for the day, weekday,
 * month and time, and chooses which zone to show. Events without a zone are shown in GMT, online
 * events in the viewer's zone from timeNow, and other events in their own zone. Zone labels pass
 * through zoneLabel and then resolveZoneName, which swap names containing digits for ids, name
 * keys or the API abbreviation. The full variant adds a styled second line with the viewer's local
 * time when the zones differ; the short variant never does.
 */
package app.events

import android.app.Application
import android.content.res.Resources
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import app.theme.ColorRole
import java.util.TimeZone
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.events.model.entity.ApiTimeZone
import uk.co.valroro.disciple.core.repository.events.model.entity.Event2

class EventTimeFormatter(private val application: Application, private val timeNow: TimeProvider) {

    fun formatDate(event: Event2): EventDate {
        // A missing API zone means GMT, an online event means the viewer's zone, and otherwise the
        // zone already carried by event.at is kept.
        val time = when {
            event.timeZone == null -> event.at.withZone(gmtZone)
            event.isOnline -> event.at.withZone(timeNow.get().zone)
            else -> event.at
        }

        return EventDate(
            day = formatWith(time, dayOfMonthFormatter),
            weekday = formatWith(time, weekdayFormatter),
            month = formatWith(time, monthFormatter)
        )
    }

    /**
     * A null timeZone skips run and falls through to the GMT builder. Online events ignore the API
     * zone, so only offline events can get the two-line local-time text.
     */
    fun formatEventTime(event: Event2): EventTime = event.timeZone?.run {
        if (event.isOnline) buildCurrentZoneEventTime(event) else buildEventTimeWithZone(event, this)
    } ?: buildGmtEventTime(event)

    /**
     * Branches the same way as formatEventTime, but offline events get only the event-zone time,
     * with no local-time line.
     */
    fun formatEventTimeShort(event: Event2): EventTime = event.timeZone?.run {
        if (event.isOnline) buildCurrentZoneEventTime(event) else buildEventTimeInZone(event, this)
    } ?: buildGmtEventTime(event)

    /**
     * An id that resolves to the UTC zone is shown as GMT's short name at the current instant. Any
     * other id, including one that forID rejects, comes back unchanged.
     */
    fun resolveZoneName(raw: String): String = try {
        when {
            DateTimeZone.forID(raw) == utcZone -> {
                gmtZone.getShortName(DateTimeUtils.currentTimeMillis())
            }
            else -> raw
        }
    } catch (ignore: IllegalArgumentException) {
        raw
    }

    fun formatWithZone(time: DateTime, formatter: DateTimeFormatter): String {
        val zoneName = resolveZoneName(zoneLabel(time))
        return "${formatWith(time, formatter)} ($zoneName)"
    }

    fun formatWithZoneAbbreviation(time: DateTime, formatter: DateTimeFormatter, timeZone: ApiTimeZone): String {
        val zoneName = resolveZoneName(zoneLabel(time))
        // If the resolved label still contains a digit, the ApiTimeZone abbreviation or identifier
        // is shown instead.
        val displayZoneName =  when {
            zoneName.contains(digitPattern) -> timeZone.getAbbreviationOrIdentifier()
            else -> zoneName
        }
        return "${formatWith(time, formatter)} ($displayZoneName)"
    }

    /**
     * Builds two lines: the time at 16sp in the POST_TEXT colour, then the zone at 14sp in the
     * POST_DETAIL colour. For example, "7:00 PM" gets spans over 0..7, the newline brings the
     * length to 8, and the zone spans start at 8, so the newline carries no span.
     */
    fun buildStyledText(time: String, zone: String): SpannableStringBuilder = SpannableStringBuilder()
        .run {
            // Both start offsets are 0 because the builder is still empty here.
            val startPosition = length
            val textSize = AbsoluteSizeSpan(16.spToPx().toInt())
            val startColor = length
            val color = ForegroundColorSpan(ColorRole.POST_TEXT.colorInt(application))
            append(time)
            setSpan(color, startColor, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            setSpan(textSize, startPosition, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            val zoneStartPosition = append("\n").length
            val zoneTextSize = AbsoluteSizeSpan(14.spToPx().toInt())
            val zoneStartColor = length
            val zoneColor = ForegroundColorSpan(ColorRole.POST_DETAIL.colorInt(application))
            append(zone)
            setSpan(zoneColor, zoneStartColor, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            setSpan(zoneTextSize, zoneStartPosition, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            this
        }

    /**
     * Scales by the system scaledDensity, so 16 at a scaledDensity of 2.0 gives 32 pixels.
     */
    fun Int.spToPx(): Float = this * Resources.getSystem().displayMetrics.scaledDensity

    fun formatWith(time: DateTime, formatter: DateTimeFormatter): String {
        val s = StringBuilder()
        formatter.printTo(s, time)
        return s.toString()
    }

    fun zoneLabel(time: DateTime): String {
        // The "z" pattern prints the short zone name.
        var label = formatWith(time, zoneNameFormatter)

        // A zone name containing digits falls back to the zone id, or to its name key when that has no digits
        if (label.contains(digitPattern)) {
            label = formatWith(time, zoneIdFormatter)
            try {
                // forID throws for an unrecognised id, and the catch then keeps the id as the
                // label.
                val nameKey: String? = DateTimeZone.forID(label).getNameKey(DateTimeUtils.currentTimeMillis())
                if (!nameKey.isNullOrBlank() && !nameKey.contains(digitPattern)) {
                    label = nameKey
                }
            } catch (ignore: IllegalArgumentException) {
            }
        }

        return label
    }

    /**
     * The day is printed in event.at's own zone, and the hour is null without hasTime. An
     * identifier that forID rejects throws out of this method.
     */
    fun buildEventTimeWithZone(event: Event2, apiEventTz: ApiTimeZone): EventTime {
        val day = formatWith(event.at, dayFormatter)
        val currentTz = timeNow.get().zone

        val localEventTime = event.at.withZone(currentTz)
        val tz = DateTimeZone.forID(apiEventTz.identifier)
        val time = formatWithZoneAbbreviation(event.at, timeOnlyFormatter, apiEventTz)
        val hourText = if (event.hasTime) {
            // When the viewer's zone differs, the event-zone time goes on top and the local time
            // below, prefixed with the local day if that differs. For example, 11:00 PM in New
            // York seen from London is 4:00 AM on the next day.
            if (currentTz != tz) {
                val localDay = formatWith(localEventTime, dayFormatter)
                val eventTime = formatWithZone(localEventTime, timeOnlyFormatter)
                // Only the day of month is compared, not the full date.
                if (localEventTime.dayOfMonth().get() == event.at.dayOfMonth().get()) {
                    buildStyledText(
                        time = application.getString(R.string.event_time_zone, time),
                        zone = application.getString(R.string.your_local_time_zone, eventTime)
                    )
                } else {
                    buildStyledText(
                        time = application.getString(R.string.event_time_zone, time),
                        zone = application.getString(R.string.your_local_time_zone, "$localDay, $eventTime")
                    )
                }
            } else {
                // Same zone: the plain event-zone time, with no styling.
                time
            }
        } else null

        return EventTime(
            day = day,
            hour = hourText
        )
    }


    /**
     * Only the event-zone time is formatted; no local-time line is ever built.
     */
    fun buildEventTimeInZone(event: Event2, timeZone: ApiTimeZone): EventTime {
        val date = formatWith(event.at, dayFormatter)
        val time = when {
            event.hasTime -> formatWithZoneAbbreviation(event.at, timeOnlyFormatter, timeZone)
            else -> null
        }

        return EventTime(date, time)
    }

    /**
     * Both the day and the time are converted to GMT. The label is GMT's name key at the current
     * instant, not the resolveZoneName result.
     */
    fun buildGmtEventTime(event: Event2): EventTime {
        val gmtEventTime = event.at.withZone(gmtZone)
        val day = formatWith(gmtEventTime, dayFormatter)
        val zoneName = gmtZone.getNameKey(DateTimeUtils.currentTimeMillis())
        val time = when {
            event.hasTime -> "${formatWith(event.at.withZone(gmtZone), timeOnlyFormatter)} ($zoneName)"
            else -> null
        }

        return EventTime(
            day = day,
            hour = time
        )
    }

    /**
     * The day and the time both use the viewer's zone, with the label from formatWithZone.
     */
    fun buildCurrentZoneEventTime(event: Event2): EventTime {
        val localEventTime = event.at.withZone(timeNow.get().zone)
        val day = formatWith(localEventTime, dayFormatter)
        val time = when {
            event.hasTime -> formatWithZone(localEventTime, timeOnlyFormatter)
            else -> null
        }

        return EventTime(
            day = day,
            hour = time
        )
    }

    companion object {
        /**
         * Abbreviated weekday, two-digit day, short month and four-digit year.
         */
        private val dayFormatter = DateTimeFormat.forPattern("EEE dd MMM yyyy")

        /**
         * 12-hour time with AM/PM, e.g. 7:05 PM.
         */
        private val timeOnlyFormatter = DateTimeFormat.forPattern("h:mm a")

        private val zoneNameFormatter = DateTimeFormat.forPattern("z")

        /**
         * Prints the zone id, which zoneLabel falls back to.
         */
        private val zoneIdFormatter = DateTimeFormat.forPattern("ZZZ")

        /**
         * contains() with this regex is true when any digit appears anywhere.
         */
        private val digitPattern = "[0-9]".toRegex()

        private val weekdayFormatter = DateTimeFormat.forPattern("EEEE")

        private val monthFormatter = DateTimeFormat.forPattern("MMM")

        private val dayOfMonthFormatter = DateTimeFormat.forPattern("d")

        private val gmtZone = DateTimeZone.forID(TimeZone.getTimeZone("GMT").id)

        /**
         * resolveZoneName compares ids against this zone so that it can show GMT's name instead.
         */
        private val utcZone = DateTimeZone.forID(TimeZone.getTimeZone("UTC").id)
    }
}
