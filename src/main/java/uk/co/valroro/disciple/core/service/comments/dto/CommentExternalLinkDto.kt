/*
 * Gson-mapped link attached to a comment: its canonical_url and nested Open Graph metadata, both
 * nullable.
 */
package uk.co.valroro.disciple.core.service.comments.dto

import com.google.gson.annotations.SerializedName

class CommentExternalLinkDto(
    @SerializedName("canonical_url")
    val canonicalUrl: String? = null,
    @SerializedName("og_metadata")
    val ogMetadata: CommentOgMetadataDto? = null
)
