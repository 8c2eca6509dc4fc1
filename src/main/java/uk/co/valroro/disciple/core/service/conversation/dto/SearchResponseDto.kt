package uk.co.valroro.disciple.core.service.conversation.dto

import kc.c_2

import uk.co.valroro.disciple.core.service.common.MetaPaginationDto

/**
 * users and meta default to null; meta uses the shared pagination type.
 */
data class SearchResponseDto(
        @c_2("users") val users: List<FriendDto>? = null,
        @c_2("meta") val meta: MetaPaginationDto? = null
)
