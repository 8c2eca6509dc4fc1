/*
 * Gson model of Open Graph fields keyed by their og: property names; any field absent from the
 * JSON stays null, and toString prints each value quoted.
 */
package uk.co.valroro.disciple.core.repository.rallavik

import com.google.gson.annotations.SerializedName

class PreviewData(
    @SerializedName("og:url") val url: String?,
    @SerializedName("og:image") val image: String?,
    @SerializedName("og:title") val title: String?,
    @SerializedName("og:site_name") val siteName: String?,
    @SerializedName("og:description") val description: String?
) {
    override fun toString(): String =
        "PreviewData(url='$url', image='$image', title='$title', siteName='$siteName', description='$description')"
}
