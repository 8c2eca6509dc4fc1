/*
 * Holds a shared link's canonical URL and its og metadata, both nullable when the JSON leaves them
 * out.
 */
package uk.co.valroro.disciple.core.service.posts.dto

import com.google.gson.annotations.SerializedName

data class ExternalLinkDto(
    @SerializedName("canonical_url")
    val canonicalUrl: String? = null,

    @SerializedName("og_metadata")
    val ogMetadata: OgMetadataDto? = null
)
