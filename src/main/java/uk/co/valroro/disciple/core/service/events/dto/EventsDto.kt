package uk.co.valroro.disciple.core.service.events.dto

import json.JsonName

/**
 * Wraps the "events" array; the list is null when the key is absent, so callers must handle null.
 */
data class EventsDto(@JsonName("events") val events: List<EventDto>? = null)
