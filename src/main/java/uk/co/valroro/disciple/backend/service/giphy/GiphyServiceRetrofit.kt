/*
 * Declares two Retrofit GET calls that each take a complete URL, so the caller builds the address
 * and its query. Each call emits one decoded GiphySearchResultDto.
 */
package uk.co.valroro.disciple.backend.service.giphy

import io.reactivex.Single
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url
import uk.co.valroro.disciple.core.service.giphy.dto.GiphySearchResultDto

interface GiphyServiceRetrofit {

    @GET
    fun trending(@Url url: String): Single<GiphySearchResultDto>

    @GET
    fun search(@Url url: String): Single<GiphySearchResultDto>


    companion object {
        fun create(retrofit: Retrofit): GiphyServiceRetrofit = retrofit.create(GiphyServiceRetrofit::class.java)
    }
}
