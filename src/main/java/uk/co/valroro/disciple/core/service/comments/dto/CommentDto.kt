package uk.co.valroro.disciple.core.service.comments.dto

import kc.c_2
import org.joda.time.DateTime
import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto

/**
 * Wire shape of one comment; every field is nullable with a null default, so a payload missing any
 * key still maps and callers must handle null for each. The JSON key for each field is the string
 * in its c_2 annotation, so renaming a property does not change the wire name.
 */
data class CommentDto(
    @c_2("id")
    val id: String? = null,
    @c_2("sticker")
    val sticker: StickerDto? = null,
    @c_2("replies_count")
    val repliesCount: Int? = null,
    @c_2("author")
    val author: CommentAuthorDto? = null,
    @c_2("content")
    val content: String? = null,
    @c_2("published_at")
    val publishedAt: DateTime? = null,
    @c_2("edited")
    val edited: Boolean? = null,
    @c_2("liked")
    val liked: Boolean? = null,
    @c_2("likes_count")
    val likesCount: Int? = null,
    @c_2("images")
    val images: List<CommonImageVersionsDto>? = null,
    @c_2("videos")
    val videos: List<CommentVideoDto>? = null,
    @c_2("gifs")
    val gifs: List<CommentWallGifDto>? = null,
    @c_2("media_type")
    val mediaType: String? = null,
    @c_2("aspect_ratio")
    val aspectRatio: Float? = null,
    @c_2("mentions")
    val mentions: List<CommentMentionDto>? = null,
    @c_2("hashtags")
    val hashtags: List<CommentHashtagDto>? = null,
    @c_2("external_links")
    val externalLinks: List<CommentExternalLinkDto>? = null,
    @c_2("reply_to_id")
    val replyToId: String? = null
)
