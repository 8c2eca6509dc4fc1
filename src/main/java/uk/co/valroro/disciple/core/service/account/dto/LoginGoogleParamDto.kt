/*
 * Carries a Google token for login; the token may be null.
 */
package uk.co.valroro.disciple.core.service.account.dto

data class LoginGoogleParamDto(
    var googleToken: String?
)
