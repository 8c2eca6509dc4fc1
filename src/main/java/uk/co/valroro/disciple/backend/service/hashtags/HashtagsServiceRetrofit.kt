/*
 * Declares Retrofit calls to search hashtags, list followed hashtags, and follow or unfollow one.
 * Follow and unfollow use the same path and differ only by PUT versus DELETE, and both hand back
 * the undecoded ResponseBody.
 */
package uk.co.valroro.disciple.backend.service.hashtags

import io.reactivex.Observable
import retrofit2.Retrofit
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import uk.co.valroro.disciple.core.service.hashtag.dto.HashTagFollowingResponseDto
import uk.co.valroro.disciple.core.service.hashtag.dto.HashtagSearchResponseDto

interface HashtagsServiceRetrofit {

    @GET("/api/v2/hashtags")
    fun searchHashtags(@Query("text") query:String): Observable<HashtagSearchResponseDto>

    @GET("/api/v2/followed_hashtags")
    fun getFollowedHashtags(): Observable<HashTagFollowingResponseDto>

    @PUT("/api/v2/hashtags/{text}/follow")
    fun followHashTag(@Path("text") query:String, @Body empty: Any?): Observable<ResponseBody>

    @DELETE("/api/v2/hashtags/{text}/follow")
    fun unfollowHashTag(@Path("text") query:String): Observable<ResponseBody>

    companion object {
        fun create(retrofit: Retrofit): HashtagsServiceRetrofit = retrofit.create(HashtagsServiceRetrofit::class.java)
    }
}
