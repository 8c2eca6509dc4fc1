/*
 * Gson writes each constant by its name, so renaming one changes the JSON sent.
 */
package uk.co.valroro.disciple.core.service.events.dto

/**
 * The answer sent with an RSVP; the constant names are the JSON values and match EventRsvp's.
 */
enum class RsvpValue {
    going,
    not_going,
    interested
}
