/*
 * Describes one search filter field from the server: its name, type and optional choices, plus
 * onlyIfField conditions naming other fields and their values. Label, type, options and conditions
 * may be null, and the value is untyped.
 */
package uk.co.valroro.disciple.core.service.members.dto

import com.google.gson.annotations.SerializedName

data class FilterField(
    @SerializedName("name") val name: String,
    @SerializedName("label") val label: String?,
    @SerializedName("value") val value: Any?,
    @SerializedName("only_if_field") val onlyIfField: List<FieldOnlyIfField>?,
    @SerializedName("optional") val optional: Boolean,
    @SerializedName("type") val type: String?,
    @SerializedName("options") val options: List<FieldOption>?
)
