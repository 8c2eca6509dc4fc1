package uk.co.valroro.feature.archive.data

import com.google.gson.annotations.SerializedName as c_2

/**
 * All fields are optional; only base_url decides whether the mapper keeps this version.
 */
data class ArchiveImageVersionDto(
    @c_2("base_url") val baseUrl: String? = null,
    @c_2("thumbnail_url") val thumbnailUrl: String? = null,
    @c_2("extension") val extension: String? = null,
    @c_2("mime_type") val mimeType: String? = null,
    @c_2("width") val width: Int? = null,
    @c_2("height") val height: Int? = null
)
