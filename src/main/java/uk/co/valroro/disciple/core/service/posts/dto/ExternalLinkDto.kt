package uk.co.valroro.disciple.core.service.posts.dto

import com.google.gson.annotations.SerializedName as c_2

/**
 * Both fields are nullable, so a link may arrive without any preview data.
 */
data class ExternalLinkDto(
    @c_2("canonical_url")
    val canonicalUrl: String? = null,

    @c_2("og_metadata")
    val ogMetadata: OgMetadataDto? = null
)
