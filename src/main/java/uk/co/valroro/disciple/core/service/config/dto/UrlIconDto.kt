package uk.co.valroro.disciple.core.service.config.dto

import com.google.gson.annotations.SerializedName

/**
 * The 2x and 3x keys cannot be Kotlin names, so SerializedName maps them onto second and third.
 */
@Suppress("PROPERTY_NAME")
data class UrlIconDto(
        val original: String,
        @SerializedName("2x") val second: String,
        @SerializedName("3x") val third: String
)
