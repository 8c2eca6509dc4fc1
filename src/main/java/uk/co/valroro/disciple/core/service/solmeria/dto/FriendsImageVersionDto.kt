package uk.co.valroro.disciple.core.service.solmeria.dto

import com.google.gson.annotations.SerializedName

/**
 * One size of a listed member's avatar; any field may be missing.
 */
class FriendsImageVersionDto(
    @SerializedName("base_url") val baseUrl: String? = null,
    @SerializedName("thumbnail_url") val thumbnailUrl: String? = null,
    @SerializedName("extension") val extension: String? = null,
    @SerializedName("mime_type") val mimeType: String? = null,
    @SerializedName("width") val width: Int? = null,
    @SerializedName("height") val height: Int? = null
)
