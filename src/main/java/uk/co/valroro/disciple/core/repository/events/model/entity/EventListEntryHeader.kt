/*
 * Constant names used as ids of the event list's header rows.
 */
package uk.co.valroro.disciple.core.repository.events.model.entity

enum class EventListEntryHeader {
    UPCOMING_HEADER,
    PAST_HEADER
}
