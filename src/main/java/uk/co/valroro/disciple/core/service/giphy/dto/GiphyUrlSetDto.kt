/*
 * Groups up to three renditions of one GIF; each one is nullable and defaults to null.
 */
package uk.co.valroro.disciple.core.service.giphy.dto

data class GiphyUrlSetDto(
    val original: GiphyImageDto? = null,
    val fixed_height_downsampled: GiphyImageDto? = null,
    val fixed_height_small_still: GiphyImageDto? = null
)
