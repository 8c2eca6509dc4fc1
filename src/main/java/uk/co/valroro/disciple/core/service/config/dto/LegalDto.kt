/*
 * Groups optional privacy policy, terms and onboarding legal entries, Java-serializable.
 */
package uk.co.valroro.disciple.core.service.config.dto

import java.io.Serializable

data class LegalDto(val privacyPolicy: LegalItemDto? = null, val termsConditions: LegalItemDto? = null, val onboarding: LegalItemDto? = null) : Serializable
