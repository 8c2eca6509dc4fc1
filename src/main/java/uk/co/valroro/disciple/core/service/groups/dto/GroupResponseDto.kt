package uk.co.valroro.disciple.core.service.groups.dto

import json.JsonName

/**
 * Envelope for a single group; group is null when the payload omits it.
 */
data class GroupResponseDto(
    @field:JsonName("group") val group: GroupDto? = null
)
