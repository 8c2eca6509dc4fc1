package uk.co.valroro.disciple.core.service.members.dto

import com.google.gson.annotations.SerializedName as c_2

/**
 * value is what gets sent; label is what is shown.
 */
data class FieldOption(
    @c_2("value") val value: String,
    @c_2("label") val label: String
)
