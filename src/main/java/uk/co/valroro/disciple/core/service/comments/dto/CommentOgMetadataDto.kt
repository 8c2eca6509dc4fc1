/*
 * Open Graph metadata for a comment link; each property reads the matching "og:" key, so wire
 * names contain a colon.
 */
package uk.co.valroro.disciple.core.service.comments.dto

import com.google.gson.annotations.SerializedName

/**
 * Plain class, not data, so equality compares instance identity.
 */
class CommentOgMetadataDto(
    @SerializedName("og:url")
    val url: String? = null,
    @SerializedName("og:type")
    val type: String? = null,
    @SerializedName("og:image")
    val imageUrl: String? = null,
    @SerializedName("og:title")
    val title: String? = null,
    @SerializedName("og:site_name")
    val siteName: String? = null,
    @SerializedName("og:description")
    val description: String? = null
)
