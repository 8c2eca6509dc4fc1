package uk.co.valroro.disciple.core.service.config.dto

import com.google.gson.annotations.SerializedName as c_2

/**
 * The 2x and 3x keys cannot be Kotlin names, so c_2 maps them onto second and third.
 */
@Suppress("PROPERTY_NAME")
data class UrlIconDto(
        val original: String,
        @c_2("2x") val second: String,
        @c_2("3x") val third: String
)
