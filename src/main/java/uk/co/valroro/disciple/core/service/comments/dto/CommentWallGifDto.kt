/*
 * Holds the WebP image versions of a comment-wall GIF, read from the webp key.
 */
package uk.co.valroro.disciple.core.service.comments.dto

import com.google.gson.annotations.SerializedName

import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto

data class CommentWallGifDto(
    @SerializedName("webp")
    val webp: CommonImageVersionsDto? = null
)
