package uk.co.valroro.disciple.core.kernel.model.entity

import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersion2
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2

/** A post's video: its id (GET /api/v1/videos/{id} finds where it plays from), its versions and thumbnail. */
data class Video(
    val id: Long,
    val versions: VideoVersions,
    val thumbnail: String? = null
) {
    /** The thumbnail as an image, for screens that show the video's picture; null without one. */
    val image: ImageFromApi?
        get() = thumbnail?.let { ImageFromApi(id.toString(), ImageVersions2(mapOf("thumbnail" to ImageVersion2(baseUrl = it)))) }
}

/** One encoding of a video; a missing width or height is 0. */
data class VideoVersion(
    val url: String?,
    val thumbnailUrl: String?,
    val width: Int,
    val height: Int
)

/** The encodings of a video by quality; any of them may be missing, for example while the video is processed. */
data class VideoVersions(
    val lowQuality: VideoVersion?,
    val mediumQuality: VideoVersion?,
    val highQuality: VideoVersion?
)
