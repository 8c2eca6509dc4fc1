/*
 * Wraps one account under the property user, which is declared non-null.
 */
package uk.co.valroro.disciple.core.service.account.dto

data class AccountResponseDto(
        val user: AccountDto
)
