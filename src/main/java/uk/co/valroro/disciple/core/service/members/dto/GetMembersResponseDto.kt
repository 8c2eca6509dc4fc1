package uk.co.valroro.disciple.core.service.members.dto

import kc.c_2

import qf.p_2
import qf.x_2

import uk.co.valroro.disciple.core.service.common.MetaPaginationDto

class GetMembersResponseDto(
    @c_2("users") val fieldUsers: List<ParticipantDto>? = null,
    @c_2("meta") val meta: MetaPaginationDto? = null
) {
    /**
     * The list is never null: missing users become an empty list before being passed to x_2.I.
     */
    val users: List<ParticipantDto>
        get() = x_2.I(fieldUsers ?: p_2.g())
}
