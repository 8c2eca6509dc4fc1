/*
 * Carries the three string values sent as the push-registration request body.
 */
package uk.co.valroro.disciple.core.service.gcm.dto

data class RegisterForPushDto(
    val registrationId: String,
    val distribution: String,
    val token: String
)
