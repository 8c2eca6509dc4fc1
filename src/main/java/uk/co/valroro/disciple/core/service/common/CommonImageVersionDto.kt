/*
 * Holds one rendition of an image as Gson reads it from snake_case JSON keys: its base and
 * thumbnail URLs, file extension, MIME type and pixel dimensions.
 */
package uk.co.valroro.disciple.core.service.common

import com.google.gson.annotations.SerializedName

data class CommonImageVersionDto(
    @SerializedName("base_url")
    val baseUrl: String? = null,
    @SerializedName("thumbnail_url")
    val thumbnailUrl: String? = null,
    @SerializedName("extension")
    val extension: String? = null,
    @SerializedName("mime_type")
    val mimeType: String? = null,
    @SerializedName("width")
    val width: Int? = 0,
    @SerializedName("height")
    val height: Int? = 0
)
