package uk.co.valroro.disciple.core.service.members.dto

import com.google.gson.annotations.SerializedName

/**
 * Only label may be null; fields is required but may be an empty list.
 */
data class SearchFilter(
    @SerializedName("name")
    val name: String,
    @SerializedName("label")
    val label: String?,
    @SerializedName("id")
    val id: String,
    @SerializedName("fields")
    val fields: List<FilterField>
)
