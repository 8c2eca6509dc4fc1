package uk.co.valroro.disciple.backend.service.article

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import uk.co.valroro.disciple.core.service.article.dto.ArticleResponseDto
import uk.co.valroro.disciple.core.service.article.dto.LikesResponseDto

/**
 * Retrofit endpoints for likes and article assets; likeType selects the path segment of the liked
 * resource.
 */
interface ArticleServiceRetrofit {
    companion object {
        fun create(retrofit: Retrofit): ArticleServiceRetrofit = retrofit
            .create(ArticleServiceRetrofit::class.java)
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * CREATE/DELETE LIKE HANDLER
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    /**
     * Creates a new like.
     *
     * @param likeType The type of the liked entity.
     * @param likeableId The entity ID.
     * @return Observable.
     */
    @Suppress("RxLeakedSubscription")
    @POST("/api/v1/{likeType}/{article-id}/like")
    fun createLike(
        @Path("likeType") likeType: String,
        @Path("article-id") likeableId: String,
        @Body body: Any
    ): Observable<ResponseBody>
    /**
     * Deletes an existing like.
     *
     * @param likeType The type of the liked entity.
     * @param likeableId The entity ID.
     * @return Observable.
     */

    @Suppress("RxLeakedSubscription")
    @DELETE("/api/v1/{likeType}/{article-id}/like")
    fun deleteLike(
        @Path("likeType") likeType: String,
        @Path("article-id") likeableId: String
    ): Observable<Response<ResponseBody>>
    /**
     * Each id is sent as a repeated likeable_ids[] query parameter, for example ids 3 and 7 become
     * likeable_ids[]=3&likeable_ids[]=7.
     */
    @GET("/api/v2/account/likes")

    fun getLikesCount(
        @Query("likeable_type") likeType: String,
        @Query("likeable_ids[]") vararg likeableIds: Long
    ): Observable<LikesResponseDto>

    /**
     * The asset type is nullable, so subscribers must handle an emission with no body.
     */
    @GET("/api/v2/articles/{articleId}/asset")
    fun getArticleAsset(
        @Path("articleId") articleId: String
    ): Observable<ArticleResponseDto?>
}
