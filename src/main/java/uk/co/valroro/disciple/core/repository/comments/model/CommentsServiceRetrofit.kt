/*
 * Declares the Retrofit HTTP endpoints for comments: listing comments and replies, following page
 * links, creating, replying, editing and deleting comments, liking, reporting and fetching badges.
 * Most calls return RxJava Single or Completable, so nothing is sent until subscription. getLikes
 * and getBadges return their DTOs directly instead. The type and likeType path segments let one
 * method serve several kinds of parent or likeable item.
 */
package uk.co.valroro.disciple.core.repository.comments.model

import io.reactivex.Completable
import io.reactivex.Single
import uk.co.valroro.disciple.core.service.comments.dto.CommentBadgesResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentRepliesResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentsLikesResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentsResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.CreateCommentRequestDto
import uk.co.valroro.disciple.core.service.comments.dto.CreateCommentResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.ReportCommentRequestDto
import uk.co.valroro.disciple.core.service.comments.dto.ReportCommentResponseDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface CommentsServiceRetrofit {

    /**
     * The limit and sort_order values come only from the parameters.
     */
    @GET("/api/v1/{type}/{post-id}/comments")
    fun getComments(
        @Path("type") type: String,
        @Path("post-id") postId: String,
        @Query("after_timestamp") afterTimestamp: String? = null,
        @Query("limit") limit: Int = 20,
        @Query("sort_order") sortOrder: String = "desc"): Single<CommentsResponseDto>

    /**
     * The limit and sort_order values come only from the parameters; replies default to ascending
     * order.
     */
    @GET("/api/v1/comments/{commentId}/replies")
    fun getReplies(@Path("commentId") commentId: String,
                   @Query("after_timestamp") afterTimestamp: String?,
                   @Query("limit") limit: Int = 20,
                   @Query("sort_order") sortOrder: String = "asc"): Single<CommentRepliesResponseDto>

    @GET
    fun nextPage(@Url nextUrl: String): Single<CommentsResponseDto>

    /**
     * Follows a replies next link the same way nextPage does, but parses the reply DTO.
     */
    @GET
    fun repliesNextPage(@Url nextUrl: String): Single<CommentRepliesResponseDto>

    /**
     * Uses the same path as createComment; only the reply_to_id query marks the new comment as a
     * reply.
     */
    @POST("/api/v1/{type}/{post-id}/comments")
    fun replyToComment(@Path("type") type: String,
                       @Path("post-id") postId: String,
                       @Query("reply_to_id") replyToId: String,
                       @Body request: CreateCommentRequestDto): Single<CreateCommentResponseDto>

    @POST("/api/v1/{type}/{post-id}/comments")
    fun createComment(@Path("type") type: String,
                      @Path("post-id") postId: String,
                      @Body request: CreateCommentRequestDto): Single<CreateCommentResponseDto>

    @POST("/api/v1/{type}/{post-id}/comments")
    fun createGenericComment(@Path("type") type: String,
                             @Path("post-id") postId: String,
                             @Query("reply_to_id") replyToId: String?,
                             @Body request: CreateCommentRequestDto): Single<CreateCommentResponseDto>

    /**
     * Editing uses PATCH on the v2 path, while delete and getComment use the v1 path for the same
     * comment id.
     */
    @PATCH("/api/v2/comments/{comment_id}")
    fun editComment(@Path("comment_id") commentId: String,
                    @Body request: CreateCommentRequestDto): Single<CreateCommentResponseDto>

    @retrofit2.http.DELETE("/api/v1/comments/{comment_id}")
    fun deleteComment(@Path("comment_id") commentId: String): Completable

    @GET("/api/v1/comments/{comment_id}")
    fun getComment(@Path("comment_id") commentId: String): Single<CommentResponseDto>

    /**
     * The body is typed Any, so its JSON comes from whatever object the caller passes, as turned
     * by the configured converter.
     */
    @POST("/api/v1/{likeType}/{comment-id}/like")
    fun createLike(@Path("likeType") type: String, @Path("comment-id") commentId: String, @Body body: Any): Completable

    @retrofit2.http.DELETE("/api/v1/{likeType}/{comment-id}/like")
    fun deleteLike(@Path("likeType") type: String, @Path("comment-id") commentId: String): Completable

    /**
     * Retrofit repeats the query for each vararg value, for example ids 3 and 7 give
     * likeable_ids[]=3&likeable_ids[]=7; with no ids it sends no likeable_ids[] parameter.
     */
    @GET("/api/v2/account/likes")
    fun getLikes(@Query("likeable_type") likeableType: String, @Query("likeable_ids[]") vararg likeableIds: Long): CommentsLikesResponseDto

    @POST("/api/v1/comments/{id}/reports")
    fun reportComment(@Path("id") id: String, @Body request: ReportCommentRequestDto): Single<ReportCommentResponseDto>

    /**
     * With no leading slash, this path resolves against the base URL's path, whereas the other
     * paths start at the host root.
     */
    @GET("api/v2/comments/badges")
    fun getBadges(@Query("ids[]") vararg commentUserId: Long):CommentBadgesResponseDto
}
