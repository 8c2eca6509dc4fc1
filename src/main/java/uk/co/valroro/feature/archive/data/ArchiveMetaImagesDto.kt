package uk.co.valroro.feature.archive.data

import com.google.gson.annotations.SerializedName as c_2

/**
 * Both images are optional, so either or both may be absent.
 */
data class ArchiveMetaImagesDto(
    @c_2("thumbnail") val thumbnail: ArchiveImageDto? = null,
    @c_2("cover") val cover: ArchiveImageDto? = null
)
