/*
 * The states a user's RSVP can hold, as used in Event2.userRsvpState.
 */
package uk.co.valroro.disciple.core.repository.events.model.entity

enum class EventRsvp {
    going,
    not_going,
    interested
}
