/*
 * Carries accepted legal document versions; Gson writes each field under its annotated JSON key.
 */
package uk.co.valroro.disciple.core.service.account.dto

import com.google.gson.annotations.SerializedName

data class LegalDocumentUpdateParamDto(
    @field:SerializedName("accepted_privacy_policy_version") val ppVersion: Int?,
    @field:SerializedName("accepted_terms_and_conditions_version") var tcVersion: Int?
)
