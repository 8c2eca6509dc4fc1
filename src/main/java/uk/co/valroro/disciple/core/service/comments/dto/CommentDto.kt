package uk.co.valroro.disciple.core.service.comments.dto

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime
import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto

/**
 * Wire shape of one comment; every field is nullable with a null default, so a payload missing any
 * key still maps and callers must handle null for each. The JSON key for each field is the string
 * in its SerializedName annotation, so renaming a property does not change the wire name.
 */
data class CommentDto(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("sticker")
    val sticker: StickerDto? = null,
    @SerializedName("replies_count")
    val repliesCount: Int? = null,
    @SerializedName("author")
    val author: CommentAuthorDto? = null,
    @SerializedName("content")
    val content: String? = null,
    @SerializedName("published_at")
    val publishedAt: DateTime? = null,
    @SerializedName("edited")
    val edited: Boolean? = null,
    @SerializedName("liked")
    var liked: Boolean? = null,
    @SerializedName("likes_count")
    val likesCount: Int? = null,
    @SerializedName("images")
    val images: List<CommonImageVersionsDto>? = null,
    @SerializedName("videos")
    val videos: List<CommentVideoDto>? = null,
    @SerializedName("gifs")
    val gifs: List<CommentWallGifDto>? = null,
    @SerializedName("media_type")
    val mediaType: String? = null,
    @SerializedName("aspect_ratio")
    val aspectRatio: Float? = null,
    @SerializedName("mentions")
    val mentions: List<CommentMentionDto>? = null,
    @SerializedName("hashtags")
    val hashtags: List<CommentHashtagDto>? = null,
    @SerializedName("external_links")
    val externalLinks: List<CommentExternalLinkDto>? = null,
    @SerializedName("reply_to_id")
    val replyToId: String? = null
)
