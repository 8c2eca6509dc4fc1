/*
 * Shared Joda short date-time formatter, used by PollModel.formattedEndsAt.
 */
package app.poll

import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

val dateFormat: DateTimeFormatter = DateTimeFormat.shortDateTime()
