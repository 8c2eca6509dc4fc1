/*
 * Describes one named search filter and its fields; only label may be null.
 */
package uk.co.valroro.disciple.core.service.members.dto

import com.google.gson.annotations.SerializedName as JsonName

data class SearchFilter(
    @JsonName("name")
    val name: String,
    @JsonName("label")
    val label: String?,
    @JsonName("id")
    val id: String,
    @JsonName("fields")
    val fields: List<FilterField>
)
