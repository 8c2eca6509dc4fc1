/*
 * Holds an optional thumbnail image and an optional cover image, each read from its own JSON key.
 */
package uk.co.valroro.feature.archive.data

import com.google.gson.annotations.SerializedName

data class ArchiveMetaImagesDto(
    @SerializedName("thumbnail") val thumbnail: ArchiveImageDto? = null,
    @SerializedName("cover") val cover: ArchiveImageDto? = null
)
