/*
 * Wraps the single group in a response; it is null when the key is absent.
 */
package uk.co.valroro.disciple.core.service.groups.dto

import com.google.gson.annotations.SerializedName as JsonName

data class GroupResponseDto(
    @field:JsonName("group") val group: GroupDto? = null
)
