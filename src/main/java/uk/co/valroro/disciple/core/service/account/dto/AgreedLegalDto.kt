/*
 * Holds privacy-policy and terms version numbers; only the terms version can be reassigned.
 */
package uk.co.valroro.disciple.core.service.account.dto

data class AgreedLegalDto(
        val privacyPolicyVersion: Int,
        var termsConditionsVersion: Int
)
