/*
 * Gson model wrapping the optional external_link object parsed from preview channel messages.
 */
package uk.co.valroro.disciple.core.repository.rallavik

import com.google.gson.annotations.SerializedName

class CardPreviewResponse(
    @SerializedName("external_link") val externalLink: ExternalLink?
) {
    override fun toString(): String = "CardPreviewResponse(externalLink=$externalLink)"
}
