/*
 * Request body that carries the new email address as a non-null string.
 */
package uk.co.valroro.disciple.core.service.settings.dto

data class ChangeDisplayEmailRequestDto(
        val email: String
)
