/*
 * Wraps one email string as an immutable value object.
 */
package uk.co.valroro.disciple.core.service.account.dto

data class EmailParamDto(val email: String)
