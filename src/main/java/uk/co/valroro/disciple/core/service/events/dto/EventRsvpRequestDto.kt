package uk.co.valroro.disciple.core.service.events.dto

import com.google.gson.annotations.SerializedName

/**
 * The body of an RSVP update.
 */
data class EventRsvpRequestDto(@SerializedName("value") val value: RsvpValue)
