/*
 * Holds Google registration data: the display name and token may be null, the version numbers may
 * not.
 */
package uk.co.valroro.disciple.core.service.account.dto

import com.google.gson.annotations.SerializedName

/**
 * Gson writes the two version ints under the annotated JSON keys.
 */
data class RegisterGoogleParamDto(
    val displayName: String?,
    val googleToken: String?,
    @field:SerializedName("accepted_privacy_policy_version") val acceptedPP: Int,
    @field:SerializedName("accepted_terms_and_conditions_version") val acceptedTC: Int
)
