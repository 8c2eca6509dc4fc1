/*
 * Declares one Retrofit endpoint that requests link preview data, returning the raw
 * Response<ResponseBody> for the caller to parse.
 */
package uk.co.valroro.disciple.backend.service.rallavik

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface RallavikServiceRetrofit {

    /**
     * The target url travels as a query parameter, not in the body.
     */
    @POST("/api/v2/external_links")
    fun getLinkPreview(@Body body: Any, @Query("url") encodedUrl: String): Observable<Response<ResponseBody>>

    companion object Factory {

        fun createService(retrofit: Retrofit): RallavikServiceRetrofit = retrofit.create(RallavikServiceRetrofit::class.java)

    }
}
