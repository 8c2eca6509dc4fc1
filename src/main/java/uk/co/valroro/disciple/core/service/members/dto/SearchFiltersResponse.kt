package uk.co.valroro.disciple.core.service.members.dto

import com.google.gson.annotations.SerializedName as c_2

/**
 * The filter list has no default value, so any code constructing this must supply it.
 */
data class SearchFiltersResponse(
    @c_2("filters") val filters: List<SearchFilter>
)
