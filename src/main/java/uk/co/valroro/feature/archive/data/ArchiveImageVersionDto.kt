/*
 * Holds one size variant of an archive image as parsed from JSON. Every field is nullable, and the
 * mapper discards a variant whose base URL is null or blank.
 */
package uk.co.valroro.feature.archive.data

import com.google.gson.annotations.SerializedName

data class ArchiveImageVersionDto(
    @SerializedName("base_url") val baseUrl: String? = null,
    @SerializedName("thumbnail_url") val thumbnailUrl: String? = null,
    @SerializedName("extension") val extension: String? = null,
    @SerializedName("mime_type") val mimeType: String? = null,
    @SerializedName("width") val width: Int? = null,
    @SerializedName("height") val height: Int? = null
)
