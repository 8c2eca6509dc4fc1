/*
 * Describes one image rendition: its URLs, dimensions and size; only url has no default.
 */
package uk.co.valroro.disciple.core.service.giphy.dto

data class GiphyImageDto(
    val url: String?,
    val width: Int = 0,
    val height: Int = 0,
    val size: Int = 0,
    val webp: String? = null,
    val mp4: String? = null
)
