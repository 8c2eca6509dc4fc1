package uk.co.valroro.disciple.core.service.comments.dto

import com.google.gson.annotations.SerializedName

/**
 * Each field is serialized under the wire name given by SerializedName, so Kotlin property names can change
 * freely. Lists default to empty, not null.
 */
data class CreateCommentRequestDto(
    @SerializedName("content")
    val content: String? = null,
    @SerializedName("subscriber_only")
    val subscriberOnly: Boolean = false,
    @SerializedName("images")
    val images: List<String> = emptyList(),
    @SerializedName("videos")
    val videos: List<String> = emptyList(),
    @SerializedName("gif_ids")
    val gif_ids: List<String> = emptyList(),
    @SerializedName("gif_provider")
    val gif_provider: String? = null,
    @SerializedName("media_type")
    val mediaType: String? = null,
    @SerializedName("sticker_id")
    val stickerId: String? = null,
    @SerializedName("mentions")
    val mentions: List<Long>? = null,
    @SerializedName("external_link_url")
    val externalLinkUrl: String? = null
)
