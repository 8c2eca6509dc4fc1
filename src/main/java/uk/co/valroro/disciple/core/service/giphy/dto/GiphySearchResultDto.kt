/*
 * Wraps a page of GIF results in a mutable list that defaults to empty.
 */
package uk.co.valroro.disciple.core.service.giphy.dto


public data class GiphySearchResultDto(
    var data: List<GifResultDto> = emptyList()
)
