/*
 * Holds the email and password for login, neither of which may be null.
 */
package uk.co.valroro.disciple.core.service.account.dto

data class LoginParamDto (
    val email: String,
    val password: String
)
