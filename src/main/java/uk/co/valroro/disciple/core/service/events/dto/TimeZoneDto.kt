/*
 * Holds time zone fields parsed from JSON by Gson, and its Mapper turns them into an ApiTimeZone
 * only when all three fields are present.
 */
package uk.co.valroro.disciple.core.service.events.dto

import uk.co.valroro.disciple.core.repository.events.model.entity.ApiTimeZone
import com.google.gson.annotations.SerializedName as JsonName

data class TimeZoneDto(@JsonName("current_abbreviation") val currentAbbreviation: String? = null,
        @JsonName("identifier") val identifier: String? = null,
        @JsonName("name") val name: String? = null) {

    class Mapper {

        fun map(dto: TimeZoneDto?): ApiTimeZone? {
            if (dto == null) return null

            // Destructuring follows constructor order, so reordering the properties would silently
            // swap these values.
            val (currentAbbreviation, identifier, name) = dto
            // Any null or blank field, e.g. name = " ", yields null for the whole time zone, and
            // these checks enable the non-null smart casts below.
            if (currentAbbreviation.isNullOrBlank()) return null
            if (identifier.isNullOrBlank()) return null
            if (name.isNullOrBlank()) return null

            return ApiTimeZone(
                    currentAbbreviation = currentAbbreviation,
                    identifier = identifier,
                    name = name
            )
        }
    }
}
