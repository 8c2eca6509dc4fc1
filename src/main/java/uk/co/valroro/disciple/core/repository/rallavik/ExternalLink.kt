/*
 * Gson model for the external_link object: a canonical URL plus its Open Graph metadata, both
 * nullable.
 */
package uk.co.valroro.disciple.core.repository.rallavik

import com.google.gson.annotations.SerializedName

class ExternalLink(
    @SerializedName("canonical_url") val canonicalUrl: String?,
    @SerializedName("og_metadata") val ogMetadata: PreviewData?
) {
    override fun toString(): String = "ExternalLink(canonicalUrl='$canonicalUrl', ogMetadata=$ogMetadata)"
}
