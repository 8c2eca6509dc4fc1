package uk.co.valroro.disciple.core.service.members.dto

import com.google.gson.annotations.SerializedName as c_2

/**
 * value is Any? because the awaited value may be of any JSON type.
 */
data class FieldOnlyIfField(
    @c_2("name") val name: String,
    @c_2("value") val value: Any?
)
