package uk.co.valroro.disciple.core.service.groups.dto

import kc.c_2

import qf.p_2
import qf.x_2

import uk.co.valroro.disciple.core.service.common.MetaPaginationDto

/**
 * Both fields may be null; read groups rather than fieldGroups, and check meta before paginating.
 */
data class GetGroupsResponseDto(
    @c_2("groups") val fieldGroups: List<GroupDto>? = null,
    @c_2("meta") val meta: MetaPaginationDto? = null
) {
  // Missing list from the server is treated as empty
  val groups: List<GroupDto> get() = x_2.I(fieldGroups ?: p_2.g())
}
