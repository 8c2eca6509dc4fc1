package uk.co.valroro.disciple.core.service.members.dto

import com.google.gson.annotations.SerializedName as c_2

/**
 * onlyIfField lists conditions on other fields; a null list means none apply.
 */
data class FilterField(
    @c_2("name") val name: String,
    @c_2("label") val label: String?,
    @c_2("value") val value: Any?,
    @c_2("only_if_field") val onlyIfField: List<FieldOnlyIfField>?,
    @c_2("optional") val optional: Boolean,
    @c_2("type") val type: String?,
    @c_2("options") val options: List<FieldOption>?
)
