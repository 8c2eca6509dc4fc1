package uk.co.valroro.disciple.core.service.groups.dto

import com.google.gson.annotations.SerializedName

/**
 * Envelope for a single group; group is null when the payload omits it.
 */
data class GroupResponseDto(
    @field:SerializedName("group") val group: GroupDto? = null
)
