package uk.co.valroro.disciple.core.service.giphy.dto

import qf.p_2

/**
 * data is a var, so it can be replaced after construction.
 */
public data class GiphySearchResultDto(
    var data: List<GifResultDto> = p_2.g()
)
