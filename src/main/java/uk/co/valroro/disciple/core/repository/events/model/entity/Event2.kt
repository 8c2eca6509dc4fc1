/*
 * Holds one event's details, RSVP figures and action buttons as an immutable value keyed by id.
 * The name, direction, image and venue text below are recomputed from these fields on every read,
 * so none of them is stored.
 */
package uk.co.valroro.disciple.core.repository.events.model.entity

import org.joda.time.DateTime
import uk.co.valroro.disciple.core.kernel.model.entity.Account
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2
import uk.co.valroro.disciple.core.repository.events.model.value.EventDirection2
import uk.co.valroro.disciple.core.service.events.dto.EventTypeDto

data class Event2(
    override val id: String,
    val location: String,
    val title: String,
    val venue: String,
    val at: DateTime,
    val hasTime: Boolean = false,
    val description: String,
    val ticketUrl: String,
    val eventType: EventTypeDto = EventTypeDto.GIG,
    val images: List<ImageFromApi> = emptyList(),
    val buttons: List<EventButton> = emptyList(),
    val rsvpable: Boolean = false,
    val rsvpGoingFriendsCount: Int = 0,
    val rsvpGoingUsersCount: Int = 0,
    val rsvpGoingFriends: List<Account> = emptyList(),
    val userRsvpState: EventRsvp? = null,
    val timeZone: ApiTimeZone? = null,
    val isOnline: Boolean = false
) : WithEntityId {
    @Suppress("MagicNumber")
    val name: String
        get() {
            // A blank title, meaning empty or only whitespace, falls back to the venue.
            return if (title.isBlank()) venue else title
        }

    val eventDirection: EventDirection2
        get() {
            // Joda's isAfterNow is strictly after, so an event at exactly the current instant
            // counts as PAST, and the result shifts as time passes.
            return if (at.isAfterNow) EventDirection2.FUTURE else EventDirection2.PAST
        }

    val imageVersions: ImageVersions2?
        get() {
            // Only the first image's versions are used, and there are none when the list is empty.
            return if (images.isNotEmpty()) return images[0].versions else null
        }

    val venueAndLocation: String
        get() {
            // Venue "Hall" with location "Leeds" gives "Hall\nLeeds". These checks use isEmpty, so
            // a whitespace-only venue still counts as present.
            return when {
                venue.isEmpty() -> location
                location.isNotEmpty() -> "$venue\n$location"
                else -> venue
            }
        }
}
