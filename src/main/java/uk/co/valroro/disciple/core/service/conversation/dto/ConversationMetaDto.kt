/*
 * Paging data for a conversation list, made of first and next strings and a total count, each null
 * when absent.
 */
package uk.co.valroro.disciple.core.service.conversation.dto

import com.google.gson.annotations.SerializedName

class ConversationMetaDto(
    @SerializedName("first") val first: String? = null,
    @SerializedName("next") val next: String? = null,
    @SerializedName("total_count") val totalCount: Int? = null
)
