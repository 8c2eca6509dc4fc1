package uk.co.valroro.disciple.core.service.comments.dto

import kc.c_2

/**
 * Each field is serialized under the wire name given by c_2, so Kotlin property names can change
 * freely. Lists default to empty, not null.
 */
data class CreateCommentRequestDto(
    @c_2("content")
    val content: String? = null,
    @c_2("subscriber_only")
    val subscriberOnly: Boolean = false,
    @c_2("images")
    val images: List<String> = emptyList(),
    @c_2("videos")
    val videos: List<String> = emptyList(),
    @c_2("gif_ids")
    val gif_ids: List<String> = emptyList(),
    @c_2("gif_provider")
    val gif_provider: String? = null,
    @c_2("media_type")
    val mediaType: String? = null,
    @c_2("sticker_id")
    val stickerId: String? = null,
    @c_2("mentions")
    val mentions: List<Long>? = null,
    @c_2("external_link_url")
    val externalLinkUrl: String? = null
)
