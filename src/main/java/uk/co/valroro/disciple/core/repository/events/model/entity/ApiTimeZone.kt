/*
 * Holds a time zone from the API, choosing a display label from abbreviation or identifier and
 * turning the identifier into a Joda DateTimeZone.
 */
package uk.co.valroro.disciple.core.repository.events.model.entity

import org.joda.time.DateTimeZone

data class ApiTimeZone(
    val currentAbbreviation: String,
    val identifier: String,
    val name: String
) {

  fun getAbbreviationOrIdentifier() = when {
    currentAbbreviation.matches(ONLY_DIGITS) -> identifier
    else -> currentAbbreviation
  }

  fun toJodaTimeZone(): DateTimeZone =
      DateTimeZone.forID(identifier)

  private companion object {
    val ONLY_DIGITS = "[0-9]".toRegex()
  }
}
