/*
 * One selectable choice for a filter field: its stored value and display label.
 */
package uk.co.valroro.disciple.core.service.members.dto

import com.google.gson.annotations.SerializedName

data class FieldOption(
    @SerializedName("value") val value: String,
    @SerializedName("label") val label: String
)
