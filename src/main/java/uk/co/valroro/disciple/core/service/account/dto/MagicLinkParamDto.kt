/*
 * Carries one required code string and no other fields.
 */
package uk.co.valroro.disciple.core.service.account.dto

data class MagicLinkParamDto(
    val code: String
)
