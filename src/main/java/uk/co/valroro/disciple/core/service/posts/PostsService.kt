/*
 * Declares the post operations: feed pages, likes, creating and editing posts, deletion, reports,
 * poll votes, batch lookups of likes, badges and votes, share links, and per-post notification
 * blocks. Single-post and mutating calls wrap their results in Either, so a failure arrives as a
 * BasicError value. Feed, like and batch calls have no Either, so a failure can only reach the
 * caller through the stream's error signal. Feed paging continues through nextPage, which takes a
 * URL rather than ids.
 */
package uk.co.valroro.disciple.core.service.posts

import io.reactivex.Observable
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.posts.model.entity.NotificationBlockResponseDto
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
import io.reactivex.Completable
import okhttp3.ResponseBody
import retrofit2.Response
import io.reactivex.Single

/**
 * Feed calls return a bare Observable with no Either, unlike the post-detail and mutation calls.
 */
interface PostsService {

    /**
     * Takes no arguments, unlike the wall, author and hashtag feeds below.
     */
    fun getScheduledPosts(): Observable<PostsResponseDto>

    fun getOneFeed(): Observable<PostsResponseDto>

    /**
     * filter and cursor must always be supplied.
     */
    fun getWallPosts(wallId: String, filter: String, cursor: String): Observable<PostsResponseDto>

    /**
     * limit is nullable, so callers may leave it out.
     */
    fun getRecentPostsByAuthor(authorId: String, limit: Int?): Observable<PostsResponseDto>

    fun getPostsWithHashtag(hashtag: String): Observable<PostsResponseDto>

    /**
     * Takes a URL instead of a wall or author id, so the caller supplies the address of the page
     * to load.
     */
    fun nextPage(url: String): Observable<PostsResponseDto>

    /**
     * Like and unlike return Completable, which carries no response body.
     */
    fun createLike(postId: String): Completable

    fun deleteLike(postId: String): Completable

    fun sendPost(request: CreatePostRequestDto): Observable<Either<BasicError, PostResponseDto>>

    /**
     * Takes the same request type as sendPost but yields a CreatePostResponseDto rather than a
     * PostResponseDto.
     */
    fun editPost(postId: String, request: CreatePostRequestDto): Observable<Either<BasicError, CreatePostResponseDto>>

    fun getPost(postId: String): Observable<Either<BasicError, PostResponseDto>>

    /**
     * The Either payload is a Response wrapper around ResponseBody.
     */
    fun deletePost(postId: String): Observable<Either<BasicError, Response<ResponseBody>>>

    fun reportPost(request: ReportRequestDto): Observable<Either<BasicError, ReportResponseDto>>

    fun voteOnPoll(optionId: String): Observable<Either<BasicError, PollVoteResponseDto>>

    /**
     * Batch lookups take id arrays and return Single, unlike the Observable calls above.
     */
    fun getLikes(postType: String, users: LongArray): Single<LikesResponseDto>

    fun getBadges(posts: LongArray): Single<PostBadgesResponseDto>

    fun getPollVotes(posts: LongArray): Single<VotesResponseDto>

    /**
     * Takes a single post id, yet returns Single like the batch lookups.
     */
    fun getShareLink(postId: String): Single<PostShareLinkResponseDto>

    /**
     * The block is read here and created or removed by the next two calls, which return only the
     * raw ResponseBody.
     */
    fun getPostNotificationBlock(postId: String): Observable<Either<BasicError, NotificationBlockResponseDto>>

    fun createPostNotificationBlock(postId: String): Observable<Either<BasicError, ResponseBody>>

    fun deletePostNotificationBlock(postId: String): Observable<Either<BasicError, ResponseBody>>
}
