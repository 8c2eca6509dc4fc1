package uk.co.valroro.disciple.core.service.members.dto

import uk.co.valroro.disciple.core.service.common.MetaPaginationDto
import com.google.gson.annotations.SerializedName as c_2

/**
 * Only results has a default (empty list); meta and searchDescription must always be given.
 */
data class SearchMembersResponseDto(
    @c_2("results") val results: List<SearchMemberDto> = emptyList(),
    @c_2("meta") val meta: MetaPaginationDto,
    @c_2("search_description") val searchDescription: String
)
