package uk.co.valroro.disciple.core.service.conversation.dto

import com.google.gson.annotations.SerializedName as c_2

/**
 * One page of conversations, with paging details kept in meta.
 */
data class ConversationsDto(
    @c_2("conversations") val conversations: List<ConversationDto>? = null,
    @c_2("meta") val meta: ConversationMetaDto? = null
)
