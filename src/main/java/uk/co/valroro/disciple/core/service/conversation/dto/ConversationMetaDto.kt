package uk.co.valroro.disciple.core.service.conversation.dto

import com.google.gson.annotations.SerializedName as c_2

/**
 * A null "next" may mark the last page; totalCount may also be absent.
 */
class ConversationMetaDto(
    @c_2("first") val first: String? = null,
    @c_2("next") val next: String? = null,
    @c_2("total_count") val totalCount: Int? = null
)
