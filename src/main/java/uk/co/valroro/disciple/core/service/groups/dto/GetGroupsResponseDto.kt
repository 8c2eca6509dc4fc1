package uk.co.valroro.disciple.core.service.groups.dto


import uk.co.valroro.disciple.core.service.common.MetaPaginationDto
import com.google.gson.annotations.SerializedName

/**
 * Both fields may be null; read groups rather than fieldGroups, and check meta before paginating.
 */
data class GetGroupsResponseDto(
    @SerializedName("groups") val fieldGroups: List<GroupDto>? = null,
    @SerializedName("meta") val meta: MetaPaginationDto? = null
) {
  // Missing list from the server is treated as empty
  val groups: List<GroupDto> get() = (fieldGroups ?: emptyList()).filterNotNull()
}
