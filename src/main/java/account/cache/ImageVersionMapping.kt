/*
 * Cache form of one image version for Gson, keyed by the property names. Every field is nullable
 * so partial records deserialize, and ImageVersionMapper decides which gaps are tolerated.
 */
package account.cache

import com.google.gson.annotations.SerializedName

data class ImageVersionMapping(
    @field:SerializedName("baseUrl") val baseUrl: String? = null,
    @field:SerializedName("thumbnailUrl") val thumbnailUrl: String? = null,
    @field:SerializedName("extension") val extension: String? = null,
    @field:SerializedName("mimeType") val mimeType: String? = null,
    @field:SerializedName("width") val width: Int? = null,
    @field:SerializedName("height") val height: Int? = null,
)
