/*
 * Cache form of an image for Gson: an id plus named versions nested under a second "versions" key,
 * with every field nullable.
 */
package account.cache

import com.google.gson.annotations.SerializedName

data class ImageFromApiMapping(
    @field:SerializedName("id") val id: String? = null,
    @field:SerializedName("versions") val versions: NestedVersions? = null,
) {
    data class NestedVersions(
        @field:SerializedName("versions") val versions: Map<String, ImageVersionMapping?>? = null
    )
}
