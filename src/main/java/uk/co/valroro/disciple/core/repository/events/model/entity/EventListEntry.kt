/*
 * Rows of an event list: two headers whose ids are enum names, and event rows keyed by the event
 * id.
 */
package uk.co.valroro.disciple.core.repository.events.model.entity

import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

sealed class EventListEntry(override val id: String) : WithEntityId {
    object UpcomingHeader : EventListEntry(EventListEntryHeader.UPCOMING_HEADER.name)
    object PastHeader : EventListEntry(EventListEntryHeader.PAST_HEADER.name)
    /**
     * userName is a mutable var yet counts in equals and hashCode.
     */
    data class EventEntry(val event: Event2, var userName: String? = null) : EventListEntry(event.id)
}
