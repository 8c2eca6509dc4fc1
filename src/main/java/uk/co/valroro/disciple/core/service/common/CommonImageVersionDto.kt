package uk.co.valroro.disciple.core.service.common

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is optional; width and height default to 0, not null, when the key is absent.
 */
data class CommonImageVersionDto(
    @c_2("base_url")
    val baseUrl: String? = null,
    @c_2("thumbnail_url")
    val thumbnailUrl: String? = null,
    @c_2("extension")
    val extension: String? = null,
    @c_2("mime_type")
    val mimeType: String? = null,
    @c_2("width")
    val width: Int? = 0,
    @c_2("height")
    val height: Int? = 0
)
