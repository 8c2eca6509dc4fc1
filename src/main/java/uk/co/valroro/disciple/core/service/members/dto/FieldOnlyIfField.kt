/*
 * A name and value condition listed in a filter field's onlyIfField.
 */
package uk.co.valroro.disciple.core.service.members.dto

import com.google.gson.annotations.SerializedName

data class FieldOnlyIfField(
    @SerializedName("name") val name: String,
    @SerializedName("value") val value: Any?
)
