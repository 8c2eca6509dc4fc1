package account.cache

import com.google.gson.annotations.SerializedName as c_2

/**
 * All fields are nullable. Whether a version can be read back is decided by
 * ImageVersionMapper.toImageVersion.
 */
data class ImageVersionMapping(
    @field:c_2("baseUrl") val baseUrl: String? = null,
    @field:c_2("thumbnailUrl") val thumbnailUrl: String? = null,
    @field:c_2("extension") val extension: String? = null,
    @field:c_2("mimeType") val mimeType: String? = null,
    @field:c_2("width") val width: Int? = null,
    @field:c_2("height") val height: Int? = null,
)
