package uk.co.valroro.disciple.core.service.conversation.dto


import uk.co.valroro.disciple.core.service.common.MetaPaginationDto
import com.google.gson.annotations.SerializedName as c_2

/**
 * users and meta default to null; meta uses the shared pagination type.
 */
data class SearchResponseDto(
        @c_2("users") val users: List<FriendDto>? = null,
        @c_2("meta") val meta: MetaPaginationDto? = null
)
