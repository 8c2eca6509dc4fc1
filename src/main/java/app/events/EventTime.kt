/*
 * Holds one event's formatted day and optional hour text.
 */
package app.events

data class EventTime(val day: CharSequence, val hour: CharSequence?)
