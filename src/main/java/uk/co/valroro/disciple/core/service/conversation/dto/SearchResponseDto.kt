/*
 * Gson model of a user search reply: matching users plus pagination meta, both null when absent.
 */
package uk.co.valroro.disciple.core.service.conversation.dto


import uk.co.valroro.disciple.core.service.common.MetaPaginationDto
import com.google.gson.annotations.SerializedName

data class SearchResponseDto(
        @SerializedName("users") val users: List<FriendDto>? = null,
        @SerializedName("meta") val meta: MetaPaginationDto? = null
)
