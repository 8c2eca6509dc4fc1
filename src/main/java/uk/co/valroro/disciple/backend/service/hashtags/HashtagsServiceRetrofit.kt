package uk.co.valroro.disciple.backend.service.hashtags

import fe.Observable
import rh.Retrofit
import tg.ResponseBody
import uh.Body
import uh.DELETE
import uh.GET
import uh.PUT
import uh.Path
import uh.Query
import uk.co.valroro.disciple.core.service.hashtag.dto.HashTagFollowingResponseDto
import uk.co.valroro.disciple.core.service.hashtag.dto.HashtagSearchResponseDto

interface HashtagsServiceRetrofit {

    /**
     * Searches hashtags by the "text" query parameter.
     */
    @GET("/api/v2/hashtags")
    fun searchHashtags(@Query("text") query:String): Observable<HashtagSearchResponseDto>

    @GET("/api/v2/followed_hashtags")
    fun getFollowedHashtags(): Observable<HashTagFollowingResponseDto>

    @PUT("/api/v2/hashtags/{text}/follow")
    fun followHashTag(@Path("text") query:String, @Body empty: Any?): Observable<ResponseBody>

    /**
     * Reverses followHashTag on the same path. DELETE here carries no body.
     */
    @DELETE("/api/v2/hashtags/{text}/follow")
    fun unfollowHashTag(@Path("text") query:String): Observable<ResponseBody>

    companion object {
        fun create(retrofit: Retrofit): HashtagsServiceRetrofit = retrofit.create(HashtagsServiceRetrofit::class.java)
    }
}
