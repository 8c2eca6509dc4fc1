package uk.co.valroro.disciple.core.service.account.dto

import com.google.gson.annotations.SerializedName as c_2

/**
 * The email and password are required; the two document versions may be null.
 */
data class RegisterParamDto(
    val email: String,
    val password: String,
    @field:c_2("accepted_privacy_policy_version") val ppVersion: Int?,
    @field:c_2("accepted_terms_and_conditions_version") var tcVersion: Int?
)
