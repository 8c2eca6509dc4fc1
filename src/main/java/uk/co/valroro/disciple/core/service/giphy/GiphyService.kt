/*
 * Declares two GIF lookups, trending and search, each returning one result page as a Single.
 */
package uk.co.valroro.disciple.core.service.giphy

import io.reactivex.Single

import uk.co.valroro.disciple.core.service.giphy.dto.GiphySearchResultDto

interface GiphyService {

    /**
     * offset defaults to 0, but apiKey has no default, so every call must pass it.
     */
    fun trending(offset: Int = 0, apiKey: String): Single<GiphySearchResultDto>

    fun search(query: String, offset: Int = 0, apiKey: String): Single<GiphySearchResultDto>
}
