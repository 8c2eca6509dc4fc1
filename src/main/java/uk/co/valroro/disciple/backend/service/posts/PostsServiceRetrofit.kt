/*
 * Declares the post, feed and reaction HTTP endpoints for Retrofit, and createService builds the
 * client from a configured Retrofit instance. Feed calls return PostsResponseDto pages, and
 * nextPage fetches a further page from a given URL rather than a fixed path. Lookups for likes,
 * poll votes and badges take batches of ids and return Single, while like toggles return
 * Completable, which signals success or failure without a body.
 */
package uk.co.valroro.disciple.backend.service.posts

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url
import uk.co.valroro.disciple.core.repository.posts.model.entity.NotificationBlockResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.CreateCommentRequestDto
import uk.co.valroro.disciple.core.service.comments.dto.CreateCommentResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.CreatePostRequestDto
import uk.co.valroro.disciple.core.service.posts.dto.CreatePostResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.LikesResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PollVoteResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostBadgesResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostShareLinkResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostsResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.ReportRequestDto
import uk.co.valroro.disciple.core.service.posts.dto.ReportResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.VotesResponseDto

interface PostsServiceRetrofit {

    /**
     * Both wall_id and sort_type are path segments, so wall 12, sort top and asset video give
     * /api/v2/walls/12/top?asset_type=video.
     */
    @GET("/api/v2/walls/{wall_id}/{sort_type}")
    fun getWallPosts(@Path("wall_id") wallId: String, @Path("sort_type") sortType: String,
            @Query("asset_type") assetType: String): Observable<PostsResponseDto>

    @GET("/api/v2/hashtags/{text}/posts")
    fun getPostsWithHashtag(@Path("text") hashtag: String): Observable<PostsResponseDto>

    @GET("/api/v2/users/{user_id}/recent_posts")
    fun getRecentPostsByAuthor(@Path("user_id") authorId: String): Observable<PostsResponseDto>

    @GET("/api/v2/posts/{post_id}")
    fun getPost(@Path("post_id") postId: String): Observable<PostResponseDto>

    @GET("/api/v2/recent_posts")
    fun getOneFeed(): Observable<PostsResponseDto>

    @GET
    fun nextPage(@Url postsUrl: String): Observable<PostsResponseDto>

    @POST("/api/v1/posts")
    fun createPost(@Body body: CreatePostRequestDto): Observable<PostResponseDto>

    @PATCH("/api/v2/posts/{post-id}")
    fun editPost(@Path("post-id") postId: String, @Body body: CreatePostRequestDto): Observable<CreatePostResponseDto>

    /**
     * likeType selects the resource collection, so the same method likes any asset type, and the
     * body is serialized by the Retrofit instance's converter.
     */
    @POST("/api/v1/{likeType}/{post-id}/like")
    fun createLike(@Path("likeType") assetType: String, @Path("post-id") postId: String, @Body
    body: Any): Completable

    @DELETE("/api/v1/{likeType}/{post-id}/like")
    fun deleteLike(@Path("likeType") assetType: String, @Path("post-id") postId: String): Completable

    @POST("/api/v1/{type}/{post-id}/comments")
    fun createComment(@Path("type") postType: String, @Path("post-id") postId: Long,
            @Body body: CreateCommentRequestDto): Observable<CreateCommentResponseDto>

    @POST("/api/v1/posts/{post_id}/post_notification_block")
    fun createPostNotificationBlock(@Path("post_id") postId: String, @Body body: Any): Observable<ResponseBody>

    @DELETE("/api/v1/posts/{post_id}/post_notification_block")
    fun deletePostNotificationBlock(@Path("post_id") postId: String): Observable<ResponseBody>

    /**
     * Reads the block state that the POST and DELETE above create and remove for the same post.
     */
    @GET("/api/v1/posts/{post_id}/post_notification_block")
    fun getPostNotificationBlock(@Path("post_id") postId: String): Observable<NotificationBlockResponseDto>

    @GET("/api/v2/account/scheduled_posts")
    fun getScheduledPosts(): Observable<PostsResponseDto>

    @POST("/api/v1/posts/{post_id}/post_share_links")
    fun getShareLink(@Path("post_id") postId: String, @Body body: Any): Single<PostShareLinkResponseDto>

    /**
     * Wrapped in Response, so the caller sees the status code even when the body is empty.
     */
    @DELETE("/api/v1/posts/{post_id}")
    fun deletePost(@Path("post_id") postId: String): Observable<Response<ResponseBody>>

    /**
     * With vararg ids, each id becomes its own likeable_ids[] parameter, so getLikes(t, 3, 7)
     * sends two of them and a call with no ids sends none.
     */
    @GET("/api/v2/account/likes")
    fun getLikes(@Query("likeable_type") likeableTypes: String, @Query("likeable_ids[]") vararg postIds: Long):
            Single<LikesResponseDto>

    /**
     * Takes a LongArray rather than a vararg, and each id likewise becomes its own question_ids[]
     * parameter.
     */
    @GET("/api/v2/account/poll_votes")
    fun getPollVotes(@Query("question_ids[]") questionIds: LongArray): Single<VotesResponseDto>

    /**
     * Without a leading slash, this path resolves against the base URL's path rather than the host
     * root.
     */
    @GET("api/v2/posts/badges")
    fun getBadges(@Query("ids[]") vararg ids: Long): Single<PostBadgesResponseDto>

    @POST("/api/v1/posts/{id}/reports")
    fun reportPost(@Path("id") postId: String, @Body body: ReportRequestDto): Observable<ReportResponseDto>

    @POST("/api/v1/polling/questions/{question_id}/vote")
    fun voteOnPoll(@Path("question_id") questionId: String, @Body body: Any): Observable<PollVoteResponseDto>


    companion object Factory {

        fun createService(retrofit: Retrofit): PostsServiceRetrofit = retrofit.create(PostsServiceRetrofit::class.java)

    }
}
