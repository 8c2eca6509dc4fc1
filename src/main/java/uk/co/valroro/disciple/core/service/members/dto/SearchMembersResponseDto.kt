/*
 * Gson maps a page of member search results with MetaPaginationDto paging data and a search
 * description string.
 */
package uk.co.valroro.disciple.core.service.members.dto

import uk.co.valroro.disciple.core.service.common.MetaPaginationDto
import com.google.gson.annotations.SerializedName

/**
 * results defaults to an empty list when the constructor is called without it.
 */
data class SearchMembersResponseDto(
    @SerializedName("results") val results: List<SearchMemberDto> = emptyList(),
    @SerializedName("meta") val meta: MetaPaginationDto,
    @SerializedName("search_description") val searchDescription: String
)
