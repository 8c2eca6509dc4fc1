/*
 * Carries only an email address, which may not be null.
 */
package uk.co.valroro.disciple.core.service.account.dto

data class PasswordResetParamDto(
    val email: String
)
