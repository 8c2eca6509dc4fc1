package app.events

/**
 * The calendar block of an event row: day of the month, weekday name and short month name.
 */
data class EventDate(val day: CharSequence, val weekday: CharSequence, val month: CharSequence)
