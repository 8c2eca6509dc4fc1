/*
 * Holds a single flag saying whether confirmation is required.
 */
package uk.co.valroro.disciple.core.service.account.dto

data class ResponseEmialDto(
    val requiresConfirmation: Boolean
)
