/*
 * Reply for a name change, holding an optional error pair that stays null when absent. It is not a
 * data class, so it has no generated equals.
 */
package uk.co.valroro.disciple.core.service.settings.dto

import kotlin.Pair

class ChangeDisplayNameResponseDto(
        val error: Pair<String, String>? = null
)
