package uk.co.valroro.disciple.core.service.comments.dto

import com.google.gson.annotations.SerializedName

import uk.co.valroro.disciple.core.service.common.MetaPaginationDto2

/**
 * Unlike CommentsResponseDto, meta and replies are not nullable: callers read them without null
 * checks, and empty defaults stand in where a response leaves them out.
 */
data class CommentRepliesResponseDto(
    @SerializedName("meta")
    val meta: MetaPaginationDto2 = MetaPaginationDto2(),
    @SerializedName("replies")
    val replies: MutableList<CommentDto> = mutableListOf()
)
