/*
 * Holds one GIF result; every field has a default, and images may be null.
 */
package uk.co.valroro.disciple.core.service.giphy.dto

data class GifResultDto(
    val id: String = "",
    val url: String = "",
    val images: GiphyUrlSetDto? = null
)
