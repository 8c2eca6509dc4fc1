package uk.co.valroro.disciple.core.service.events.dto

import com.google.gson.annotations.SerializedName
import uk.co.valroro.disciple.core.repository.events.model.entity.ApiTimeZone

data class TimeZoneDto(@SerializedName("current_abbreviation") val currentAbbreviation: String? = null,
        @SerializedName("identifier") val identifier: String? = null,
        @SerializedName("name") val name: String? = null) {

    class Mapper {

        /**
         * Returns null unless all three fields are non-blank, so a partial time zone never becomes
         * an ApiTimeZone.
         */
        fun map(dto: TimeZoneDto?): ApiTimeZone? {
            if (dto == null) return null

            // Destructuring follows constructor order: abbreviation, identifier, name; reordering
            // the properties would silently swap values.
            val (currentAbbreviation, identifier, name) = dto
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
