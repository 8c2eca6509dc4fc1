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
import retrofit2.http.GET as f_2
import retrofit2.http.PATCH as n_2
import retrofit2.http.POST as o_2
import retrofit2.http.Path as s_2
import retrofit2.http.Query as t_2
import retrofit2.http.Url as y_2

interface CommentsServiceRetrofit {

    /**
     * The limit and sort_order values come only from the parameters.
     */
    @f_2("/api/v1/{type}/{post-id}/comments")
    fun getComments(
        @s_2("type") type: String,
        @s_2("post-id") postId: String,
        @t_2("after_timestamp") afterTimestamp: String? = null,
        @t_2("limit") limit: Int = 20,
        @t_2("sort_order") sortOrder: String = "desc"): Single<CommentsResponseDto>

    /**
     * The limit and sort_order values come only from the parameters; replies default to ascending
     * order.
     */
    @f_2("/api/v1/comments/{commentId}/replies")
    fun getReplies(@s_2("commentId") commentId: String,
                   @t_2("after_timestamp") afterTimestamp: String?,
                   @t_2("limit") limit: Int = 20,
                   @t_2("sort_order") sortOrder: String = "asc"): Single<CommentRepliesResponseDto>

    /**
     * Takes a full next-page URL from a previous response, so no path or query is built here.
     */
    @f_2
    fun nextPage(@y_2 nextUrl: String): Single<CommentsResponseDto>

    @f_2
    fun repliesNextPage(@y_2 nextUrl: String): Single<CommentRepliesResponseDto>

    @o_2("/api/v1/{type}/{post-id}/comments")
    fun replyToComment(@s_2("type") type: String,
                       @s_2("post-id") postId: String,
                       @t_2("reply_to_id") replyToId: String,
                       @Body request: CreateCommentRequestDto): Single<CreateCommentResponseDto>

    @o_2("/api/v1/{type}/{post-id}/comments")
    fun createComment(@s_2("type") type: String,
                      @s_2("post-id") postId: String,
                      @Body request: CreateCommentRequestDto): Single<CreateCommentResponseDto>

    /**
     * Same endpoint as replyToComment, with the same parameters.
     */
    @o_2("/api/v1/{type}/{post-id}/comments")
    fun createGenericComment(@s_2("type") type: String,
                             @s_2("post-id") postId: String,
                             @t_2("reply_to_id") replyToId: String?,
                             @Body request: CreateCommentRequestDto): Single<CreateCommentResponseDto>

    @n_2("/api/v2/comments/{comment_id}")
    fun editComment(@s_2("comment_id") commentId: String,
                    @Body request: CreateCommentRequestDto): Single<CreateCommentResponseDto>

    @retrofit2.http.DELETE("/api/v1/comments/{comment_id}")
    fun deleteComment(@s_2("comment_id") commentId: String): Completable

    @f_2("/api/v1/comments/{comment_id}")
    fun getComment(@s_2("comment_id") commentId: String): Single<CommentResponseDto>

    /**
     * Serves both comment and reply likes, chosen by likeType; the body is sent as given.
     */
    @o_2("/api/v1/{likeType}/{comment-id}/like")
    fun createLike(@s_2("likeType") type: String, @s_2("comment-id") commentId: String, @Body body: Any): Completable

    @retrofit2.http.DELETE("/api/v1/{likeType}/{comment-id}/like")
    fun deleteLike(@s_2("likeType") type: String, @s_2("comment-id") commentId: String): Completable

    /**
     * Each id becomes its own likeable_ids[] query entry.
     */
    @f_2("/api/v2/account/likes")
    fun getLikes(@t_2("likeable_type") likeableType: String, @t_2("likeable_ids[]") vararg likeableIds: Long): CommentsLikesResponseDto

    @o_2("/api/v1/comments/{id}/reports")
    fun reportComment(@s_2("id") id: String, @Body request: ReportCommentRequestDto): Single<ReportCommentResponseDto>

    /**
     * This path has no leading slash, so it resolves against the base URL's path instead of its
     * root.
     */
    @f_2("api/v2/comments/badges")
    fun getBadges(@t_2("ids[]") vararg commentUserId: Long):CommentBadgesResponseDto
}
