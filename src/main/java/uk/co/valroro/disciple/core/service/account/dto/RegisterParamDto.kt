/*
 * Holds email and password registration data plus accepted legal versions.
 */
package uk.co.valroro.disciple.core.service.account.dto

import com.google.gson.annotations.SerializedName

/**
 * The version fields may be null, and Gson writes them under the annotated keys.
 */
data class RegisterParamDto(
    val email: String,
    val password: String,
    @field:SerializedName("accepted_privacy_policy_version") val ppVersion: Int?,
    @field:SerializedName("accepted_terms_and_conditions_version") var tcVersion: Int?
)
