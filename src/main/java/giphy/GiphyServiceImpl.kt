/*
 * Builds complete Giphy search and trending URLs and hands each one to the matching Retrofit call,
 * returning its Single unchanged. The query and key are URL-encoded as UTF-8. The base address is
 * read from a system property on every call, so setting it later redirects new requests.
 */
package giphy

import java.net.URLEncoder
import io.reactivex.Single
import uk.co.valroro.disciple.backend.service.giphy.GiphyServiceRetrofit
import uk.co.valroro.disciple.core.service.giphy.GiphyService
import uk.co.valroro.disciple.core.service.giphy.dto.GiphySearchResultDto

class GiphyServiceImpl constructor(
    private val retrofit: GiphyServiceRetrofit
) : GiphyService {

    override fun search(query: String, offset: Int, key: String): Single<GiphySearchResultDto> {
        // For query "cats dogs" and offset 20 this gives
        // .../v1/gifs/search?limit=100&q=cats+dogs&offset=20&api_key=..., because the search
        // endpoint already ends in &.
        val searchRequestUrl =
            GR_DEBUG_WEB_SEARCH_ENDPOINT +
                    "q=" + URLEncoder.encode(query, "UTF-8") +
                    "&offset=" + offset +
                    "&api_key=" + URLEncoder.encode(key, "UTF-8")
        return retrofit.search(searchRequestUrl)
    }

    override fun trending(offset: Int, key: String): Single<GiphySearchResultDto> {
        // The trending endpoint has no trailing &, so the offset brings its own separator.
        val searchRequestUrl = GR_DEBUG_WEB_TRENDING_ENDPOINT +
                "&offset=" + offset +
                "&api_key=" + URLEncoder.encode(key, "UTF-8")
        return retrofit.trending(searchRequestUrl)
    }

    companion object {
        /** A setting that points both endpoints at another Giphy API address, e.g. `http://127.0.0.1:PORT`. */
        const val GIPHY_URL_PROPERTY = "cvgnation.giphyUrl"

        private val GR_DEBUG_WEB_SEARCH_ENDPOINT get() = System.getProperty(GIPHY_URL_PROPERTY, "https://api.giphy.com") + "/v1/gifs/search?limit=100&"

        private val GR_DEBUG_WEB_TRENDING_ENDPOINT get() = System.getProperty(GIPHY_URL_PROPERTY, "https://api.giphy.com") + "/v1/gifs/trending?limit=100"
    }
}
