package uk.co.valroro.disciple.core.repository.comments.model

import kc.c_2

/**
 * The snake_case names are kept as written in this request.
 */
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
    @c_2("external_link_url") var externalLinkUrl: String? = null
)
