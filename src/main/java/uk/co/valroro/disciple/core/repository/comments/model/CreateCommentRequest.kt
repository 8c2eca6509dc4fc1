/*
 * Request payload for creating a comment. Gson writes each property under its own name, except
 * externalLinkUrl, which it writes as external_link_url.
 */
package uk.co.valroro.disciple.core.repository.comments.model

import com.google.gson.annotations.SerializedName

data class CreateCommentRequest(
    val content: String? = null,
    val subscriberOnly: Boolean = false,
    var images: List<String> = ArrayList(),
    var videos: List<String> = ArrayList(),
    var gif_ids: List<String> = ArrayList(),
    var gif_provider: String? = null,
    var mediaType: String? = null,
    var stickerId: String? = null,
    var mentions: List<Long>? = null,
    @SerializedName("external_link_url") var externalLinkUrl: String? = null
)
