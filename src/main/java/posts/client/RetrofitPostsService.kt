/*
 * Adapts the Retrofit posts API to the PostsService interface by forwarding each call to the
 * injected PostsServiceRetrofit, and holds no state of its own. Calls that fetch or change a
 * single post, its notification block, a report or a poll vote wrap their stream. Each success
 * becomes Either.Right, and any error becomes an Either.Left holding a BasicError with code -1, so
 * subscribers receive the failure as a value instead of through onError. Feed, like and share-link
 * calls return the backend stream as it is, so their errors still reach onError. Only the three
 * lookups that take id arrays are subscribed on the io scheduler; the rest run wherever the caller
 * subscribes.
 */
package posts.client

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import okhttp3.ResponseBody
import uk.co.valroro.disciple.backend.service.posts.PostsServiceRetrofit
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.posts.model.entity.NotificationBlockResponseDto
import uk.co.valroro.disciple.core.service.posts.PostsService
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

/**
 * Every method makes exactly one backend call. The Either-returning methods all use the same
 * map-and-recover chain, so a change to error handling has to be made in each of them.
 */
class RetrofitPostsService(private val retrofit: PostsServiceRetrofit) : PostsService {
    /**
     * Sends the fixed likeable type "posts" and an empty string as the last argument. deleteLike
     * below uses the same fixed type.
     */
    override fun createLike(postId: String): Completable = retrofit.createLike("posts", postId, "")

    /**
     * The cast widens Right to the Either type so that onErrorReturn can emit a Left into the same
     * stream. After emitting that Left the stream completes, so no later items arrive. For
     * example, an error whose localizedMessage is null becomes BasicError(-1, "", error).
     */
    override fun createPostNotificationBlock(postId: String): Observable<Either<BasicError, ResponseBody>> =
        retrofit.createPostNotificationBlock(postId, "")
            .map { Either.Right(it) as Either<BasicError, ResponseBody> }
            .onErrorReturn { Either.Left(BasicError(-1, it.localizedMessage ?: "", it)) }

    override fun deleteLike(postId: String): Completable = retrofit.deleteLike("posts", postId)

    override fun deletePost(postId: String): Observable<Either<BasicError, Response<ResponseBody>>> =
        retrofit.deletePost(postId)
            .map { Either.Right(it) as Either<BasicError, Response<ResponseBody>> }
            .onErrorReturn { Either.Left(BasicError(-1, it.localizedMessage ?: "", it)) }

    override fun deletePostNotificationBlock(postId: String): Observable<Either<BasicError, ResponseBody>> =
        retrofit.deletePostNotificationBlock(postId)
            .map { Either.Right(it) as Either<BasicError, ResponseBody> }
            .onErrorReturn { Either.Left(BasicError(-1, it.localizedMessage ?: "", it)) }

    override fun editPost(postId: String, request: CreatePostRequestDto): Observable<Either<BasicError, CreatePostResponseDto>> =
        retrofit.editPost(postId, request)
            .map { Either.Right(it) as Either<BasicError, CreatePostResponseDto> }
            .onErrorReturn { Either.Left(BasicError(-1, it.localizedMessage ?: "", it)) }

    /**
     * The spread operator turns the LongArray into separate vararg arguments. subscribeOn moves
     * the request onto the io scheduler whichever thread subscribes.
     */
    override fun getBadges(ids: LongArray): Single<PostBadgesResponseDto> =
        retrofit.getBadges(*ids)
            .subscribeOn(Schedulers.io())

    override fun getLikes(likeableType: String, ids: LongArray): Single<LikesResponseDto> =
        retrofit.getLikes(likeableType, *ids)
            .subscribeOn(Schedulers.io())

    /**
     * Unlike the single-post calls, this feed call does not convert errors, so a failure ends the
     * stream through onError.
     */
    override fun getOneFeed(): Observable<PostsResponseDto> = retrofit.getOneFeed()

    /**
     * Passes the LongArray itself as one argument instead of spreading it as getBadges and
     * getLikes do.
     */
    override fun getPollVotes(ids: LongArray): Single<VotesResponseDto> =
        retrofit.getPollVotes(ids)
            .subscribeOn(Schedulers.io())

    override fun getPost(postId: String): Observable<Either<BasicError, PostResponseDto>> =
        retrofit.getPost(postId)
            .map { Either.Right(it) as Either<BasicError, PostResponseDto> }
            .onErrorReturn { Either.Left(BasicError(-1, it.localizedMessage ?: "", it)) }

    override fun getPostNotificationBlock(postId: String): Observable<Either<BasicError, NotificationBlockResponseDto>> =
        retrofit.getPostNotificationBlock(postId)
            .map { Either.Right(it) as Either<BasicError, NotificationBlockResponseDto> }
            .onErrorReturn { Either.Left(BasicError(-1, it.localizedMessage ?: "", it)) }

    override fun getPostsWithHashtag(text: String): Observable<PostsResponseDto> = retrofit.getPostsWithHashtag(text)

    // The limit is not forwarded to the backend call.
    override fun getRecentPostsByAuthor(userId: String, limit: Int?): Observable<PostsResponseDto> =
        retrofit.getRecentPostsByAuthor(userId)

    override fun getScheduledPosts(): Observable<PostsResponseDto> = retrofit.getScheduledPosts()

    /**
     * Returns the backend Single with no scheduler and no error wrapping, so failures reach
     * onError.
     */
    override fun getShareLink(postId: String): Single<PostShareLinkResponseDto> = retrofit.getShareLink(postId, "")

    override fun getWallPosts(wall: String, sortType: String, assetType: String): Observable<PostsResponseDto> =
        retrofit.getWallPosts(wall, sortType, assetType)

    override fun nextPage(url: String): Observable<PostsResponseDto> = retrofit.nextPage(url)

    /**
     * The post id comes from the request object itself and is sent alongside the full request.
     */
    override fun reportPost(request: ReportRequestDto): Observable<Either<BasicError, ReportResponseDto>> =
        retrofit.reportPost(request.postId, request)
            .map { Either.Right(it) as Either<BasicError, ReportResponseDto> }
            .onErrorReturn { Either.Left(BasicError(-1, it.localizedMessage ?: "", it)) }

    /**
     * Sends the request through the backend's createPost call. The result is typed as
     * PostResponseDto, while editPost returns CreatePostResponseDto.
     */
    override fun sendPost(request: CreatePostRequestDto): Observable<Either<BasicError, PostResponseDto>> =
        retrofit.createPost(request)
            .map { Either.Right(it) as Either<BasicError, PostResponseDto> }
            .onErrorReturn { Either.Left(BasicError(-1, it.localizedMessage ?: "", it)) }

    /**
     * Sends the question id together with an empty string, as createLike and
     * createPostNotificationBlock also do.
     */
    override fun voteOnPoll(questionId: String): Observable<Either<BasicError, PollVoteResponseDto>> =
        retrofit.voteOnPoll(questionId, "")
            .map { Either.Right(it) as Either<BasicError, PollVoteResponseDto> }
            .onErrorReturn { Either.Left(BasicError(-1, it.localizedMessage ?: "", it)) }
}
