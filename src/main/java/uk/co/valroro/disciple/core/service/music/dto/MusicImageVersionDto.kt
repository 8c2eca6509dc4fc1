package uk.co.valroro.disciple.core.service.music.dto

/**
 * One size of a music image; any field may be missing from the response.
 */
class MusicImageVersionDto(
    val baseUrl: String? = null,
    val thumbnailUrl: String? = null,
    val extension: String? = null,
    val mimeType: String? = null,
    val width: Int? = null,
    val height: Int? = null
)
