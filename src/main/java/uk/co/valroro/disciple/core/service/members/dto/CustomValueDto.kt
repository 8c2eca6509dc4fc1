/*
 * Holds one custom field value keyed by field id; every property is nullable and defaults to null.
 */
package uk.co.valroro.disciple.core.service.members.dto

import com.google.gson.annotations.SerializedName

data class CustomValueDto(
    @SerializedName("field_id")
    val fieldId: Int? = null,
    @SerializedName("value")
    val value: String? = null,
    @SerializedName("url_type")
    val urlType: String? = null
)
