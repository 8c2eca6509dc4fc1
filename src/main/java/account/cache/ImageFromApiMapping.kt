package account.cache

import com.google.gson.annotations.SerializedName as c_2

data class ImageFromApiMapping(
    @field:c_2("id") val id: String? = null,
    @field:c_2("versions") val versions: NestedVersions? = null,
) {
    /**
     * Nested wrapper that mirrors the shape of ImageVersions2. Both the map and its values may be
     * null.
     */
    data class NestedVersions(
        @field:c_2("versions") val versions: Map<String, ImageVersionMapping?>? = null
    )
}
