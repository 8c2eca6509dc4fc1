/*
 * The property is snake_case, so Gson's default naming writes display_name as the JSON key.
 */
package uk.co.valroro.disciple.core.service.settings.dto

data class ChangeDisplayNameRequestDto(
        val display_name: String
)
