/*
 * Gson maps a JSON object's "filters" array into a list of SearchFilter.
 */
package uk.co.valroro.disciple.core.service.members.dto

import com.google.gson.annotations.SerializedName

data class SearchFiltersResponse(
    @SerializedName("filters") val filters: List<SearchFilter>
)
