/*
 * Serves post data from PostsService as WallPost values or Either results. All list loads share
 * one EndlessListManager: a first load replaces the list, nextPage appends using the stored
 * cursor, callers watch listData, and failures go to listError. Every post passes through
 * withPaywall, which converts it and caches it. Actions on a single post run on io and map the
 * reply.
 */
package uk.co.valroro.disciple.core.repository.posts

import app.billing.Paywall
import app.billing.PurchaseSupplier
import app.billing.recoverSingle
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.list.EndlessListManager
import uk.co.valroro.disciple.core.kernel.list.EndlessListManagerImpl
import uk.co.valroro.disciple.core.kernel.model.entity.Report
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.posts.cache.PostsV2Cache
import uk.co.valroro.disciple.core.repository.posts.converters.PostsConverter
import uk.co.valroro.disciple.core.repository.posts.converters.WallPostConverter
import uk.co.valroro.disciple.core.kernel.eventbus.DiscipleEventBus
import uk.co.valroro.disciple.core.repository.friendaccount.FriendRequestsRepository
import uk.co.valroro.disciple.core.repository.posts.model.entity.ShareLink
import uk.co.valroro.disciple.core.service.posts.PostsService
import uk.co.valroro.disciple.core.service.posts.dto.PollVoteResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostDto
import uk.co.valroro.disciple.core.service.posts.dto.PostsResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.ReportRequestDto

/**
 * The wall's posts from the backend: one list at a time (a wall, the one feed, a hashtag, an author's
 * recent posts or the scheduled posts), paged by the backend's next links, each post converted with
 * the paywall's plans and kept in [postsV2Cache]. It takes the arguments AppModule.postsRepository
 * passes; the event bus, the uploads, the plain posts' converter and the friend requests are not read here.
 */
class PostsRepositoryV2Impl(
    private val postsService: PostsService,
    private val postsV2Cache: PostsV2Cache,
    discipleEventBus: DiscipleEventBus,
    postUploadedRepositoryV2: PostUploadedRepositoryV2,
    private val getPaywall: PurchaseSupplier,
    private val wallPostConverter: WallPostConverter,
    postsConverter: PostsConverter,
    friendRequestsRepository: FriendRequestsRepository
) : PostsRepositoryV2 {

    /**
     * Every list method shares this manager, so a hashtag, feed or wall load replaces the list
     * shown before. A response with no next link clears the cursor and ends paging.
     */
    private val endlessListManager: EndlessListManager<WallPost> = EndlessListManagerImpl()
    /**
     * Load failures come here instead of into the list state. Being a PublishSubject, it reaches
     * only the subscribers present when the failure happens.
     */
    private val listError = PublishSubject.create<BasicError>()

    /**
     * No scheduler is set, so conversion runs on whatever thread subscribes, and the result is
     * cached before it is emitted.
     */
    override fun updateSingle(dto: PostDto, paywall: Paywall): Single<WallPost> =
        Single.fromCallable { wallPostConverter.convertRaw(dto, paywall).also(postsV2Cache::put) }

    /**
     * A Left from the service passes through unchanged, and a Right is converted with the paywall.
     * onErrorReturn turns any thrown error into a Left, so subscribers never receive an error
     * signal.
     */
    override fun getSinglePost(postId: Long): Observable<Either<BasicError, WallPost>> =
        postsService.getPost(postId.toString())
            .subscribeOn(Schedulers.io())
            .flatMapSingle { result ->
                result.either(
                    { Single.just(Either.Left(it)) },
                    { response -> withPaywall(listOf(response.post)).map<Either<BasicError, WallPost>> { Either.Right(it.first()) } }
                )
            }
            .onErrorReturn { Either.Left(BasicError(it)) }

    override fun getPostsWithHashtag(hashtag: String): Disposable = load(postsService.getPostsWithHashtag(hashtag))

    /**
     * True while the last loaded page named a page after it.
     */
    override fun hasNextPage(): Boolean = endlessListManager.nextPage != null

    /** Loads the page after the last one; with no next page nothing is asked for. */
    override fun nextPage() {
        // Returning here also skips Loading, so calling past the last page publishes nothing.
        val nextPage = endlessListManager.nextPage ?: return
        endlessListManager.loading()
        // The stored link is handed to the service unchanged.
        load(postsService.nextPage(nextPage), append = true)
    }

    /**
     * Returns publishList rather than list, so a new subscriber sees only later states.
     */
    override fun listData(): Observable<EndlessList<WallPost>> = endlessListManager.publishList

    override fun listError(): Observable<BasicError> = listError

    override fun getOneFeed(): Disposable = load(postsService.getOneFeed())

    /**
     * The posts of [wall] in the order [fetchNew] names (a SortType value); [pageToken] goes to the
     * backend as the asset type. Later pages come through [nextPage], so [offset] asks for nothing more.
     */
    override fun getWallPosts(wall: String, fetchNew: String, pageToken: String, offset: Int): Disposable =
        load(postsService.getWallPosts(wall, fetchNew, pageToken))

    /**
     * andThen fetches the post only after the like request completes. postId must be a decimal
     * number: toLong runs while the chain is built, so any other text throws from this call
     * itself.
     */
    override fun createLike(postId: String): Observable<Either<BasicError, WallPost>> =
        postsService.createLike(postId).subscribeOn(Schedulers.io()).andThen(getSinglePost(postId.toLong()))

    /**
     * Same shape as createLike: the unlike completes, then the post is fetched again.
     */
    override fun deleteLike(postId: String): Observable<Either<BasicError, WallPost>> =
        postsService.deleteLike(postId).subscribeOn(Schedulers.io()).andThen(getSinglePost(postId.toLong()))

    override fun getRecentPostsByAuthor(authorId: String, limit: Int?): Disposable =
        load(postsService.getRecentPostsByAuthor(authorId, limit))

    /**
     * Copies three fields out of the reply's postShareLink. A failed request reaches the
     * subscriber as an error rather than as an Either.
     */
    override fun getShareLink(postId: String): Single<ShareLink> =
        postsService.getShareLink(postId)
            .subscribeOn(Schedulers.io())
            .map { ShareLink(it.postShareLink.url, it.postShareLink.postId, it.postShareLink.code) }

    override fun getScheduledPosts(): Disposable = load(postsService.getScheduledPosts())

    override fun reportPost(request: ReportPostRequest): Observable<Either<BasicError, Report>> =
        postsService.reportPost(ReportRequestDto(request.reason, request.postId))
            .subscribeOn(Schedulers.io())
            .map { result ->
                result.either({ Either.Left(it) }, {
                    Either.Right(Report(it.report.id, it.report.authorId, it.report.reportableType, it.report.reportableId, it.report.reason))
                })
            }

    override fun getPostNotificationBlock(postId: String): Observable<Either<BasicError, Boolean>> =
        postsService.getPostNotificationBlock(postId)
            .subscribeOn(Schedulers.io())
            .map { result -> result.either({ Either.Left(it) }, { Either.Right(it.postNotificationBlock) }) }

    /**
     * On success the given postId is echoed back, and the content of the reply is not read.
     */
    override fun createPostNotificationBlock(postId: String): Observable<Either<BasicError, String>> =
        postsService.createPostNotificationBlock(postId)
            .subscribeOn(Schedulers.io())
            .map { result -> result.either({ Either.Left(it) }, { Either.Right(postId) }) }

    override fun deletePostNotificationBlock(postId: String): Observable<Either<BasicError, String>> =
        postsService.deletePostNotificationBlock(postId)
            .subscribeOn(Schedulers.io())
            .map { result -> result.either({ Either.Left(it) }, { Either.Right(postId) }) }

    /** Deletes the post and forgets it; the id comes back so the wall can drop it from its list. */
    override fun deletePost(postId: String, wallId: String): Observable<Either<BasicError, String>> =
        postsService.deletePost(postId)
            .subscribeOn(Schedulers.io())
            .map { result ->
                result.either({ Either.Left(it) }, { response ->
                    if (response.isSuccessful) {
                        // The post is dropped from the cache only on a successful HTTP reply, so a
                        // refused delete keeps it cached.
                        postsV2Cache.remove(postId)
                        Either.Right(postId)
                    } else {
                        // A reply outside the 2xx range becomes a Left carrying its HTTP code and
                        // message.
                        Either.Left(BasicError(response.code(), response.message()))
                    }
                })
            }

    override fun voteOnPoll(pollOptionId: Long): Observable<Either<BasicError, PollVoteResponseDto>> =
        postsService.voteOnPoll(pollOptionId.toString()).subscribeOn(Schedulers.io())

    /**
     * Fetches one page into the list: a first page replaces the list, a later one ([append]) is added
     * to it. Failures go to [listError] and leave the list as it was.
     */
    private fun load(page: Observable<PostsResponseDto>, append: Boolean = false): Disposable {
        // Only a first page publishes Loading here, because nextPage does so before calling. After
        // a failure the list stays in Loading with its earlier records.
        if (!append) endlessListManager.loading()
        // Each response goes through withPaywall and is paired with meta's next link. Missing
        // posts give an empty page, and a missing meta or next gives null.
        return page
            .subscribeOn(Schedulers.io())
            .flatMapSingle { response -> withPaywall(response.posts.orEmpty()).map { it to response.meta?.next } }
            .subscribeBy(
                onError = { listError.onNext(BasicError(it)) },
                onNext = { (posts, next) ->
                    if (append) endlessListManager.append(posts, next) else endlessListManager.set(posts, next)
                }
            )
    }

    /**
     * Fetches the paywall once per batch and caches each post as it is converted. An empty batch
     * still waits for the paywall.
     */
    private fun withPaywall(posts: List<PostDto>): Single<List<WallPost>> =
        getPaywall.recoverSingle().map { paywall ->
            posts.map { wallPostConverter.convertRaw(it, paywall).also(postsV2Cache::put) }
        }
}
