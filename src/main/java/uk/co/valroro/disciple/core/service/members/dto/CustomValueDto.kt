package uk.co.valroro.disciple.core.service.members.dto

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field defaults to null, so a missing JSON key yields null.
 */
data class CustomValueDto(
    @c_2("field_id")
    val fieldId: Int? = null,
    @c_2("value")
    val value: String? = null,
    @c_2("url_type")
    val urlType: String? = null
)
