package uk.co.valroro.disciple.core.service.account.dto

import com.google.gson.annotations.SerializedName as c_2

/**
 * Both versions are nullable; a null means that document is not being updated.
 */
data class LegalDocumentUpdateParamDto(
    @field:c_2("accepted_privacy_policy_version") val ppVersion: Int?,
    @field:c_2("accepted_terms_and_conditions_version") var tcVersion: Int?
)
