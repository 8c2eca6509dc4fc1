/*
 * Loads pages of posts from PostsService and publishes them through one shared EndlessListManager,
 * and also handles single-post calls: load, like, edit, report, share, delete and create. Each
 * list request goes the same way: the page arrives, the account's likes and poll votes are fetched
 * and written into the page's DTOs, the DTOs are converted under the current paywall, and a
 * handler either replaces the shared list or appends to it. Load failures are sent to the
 * listError relay rather than to the caller, because list loads return only a Disposable. nextPage
 * works only after a load has stored a next-page address in the manager. Created posts whose media
 * is still uploading are handed to the uploaded-post repositories.
 */
package uk.co.valroro.disciple.core.repository.posts

import android.annotation.SuppressLint
import app.billing.PurchaseSupplier
import app.billing.Paywall
import app.billing.recoverSingle
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import relay.ActionRelay
import java.time.ZonedDateTime
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.flatMap
import uk.co.valroro.disciple.core.kernel.flattenEither
import uk.co.valroro.disciple.core.kernel.getOrThrow
import uk.co.valroro.disciple.core.kernel.eventbus.DiscipleEventBus
import uk.co.valroro.disciple.core.kernel.eventbus.InAppEvent
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.list.EndlessListManager
import uk.co.valroro.disciple.core.kernel.list.EndlessListManagerImpl
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.entity.Report
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.span.DiscipleSpannableString
import uk.co.valroro.disciple.core.repository.posts.converters.PostsConverter
import uk.co.valroro.disciple.core.repository.posts.converters.WallPostConverter
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post
import uk.co.valroro.disciple.core.repository.posts.model.entity.ShareLink
import uk.co.valroro.disciple.core.repository.posts.model.value.SortType
import uk.co.valroro.disciple.core.repository.posts.model.value.UpdatePostRequest
import uk.co.valroro.disciple.core.repository.posts.model.value.UpdatePostResponse
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaFile
import uk.co.valroro.disciple.core.service.posts.PostsService
import uk.co.valroro.disciple.core.service.posts.dto.CreatePostRequestDto
import uk.co.valroro.disciple.core.service.posts.dto.PostDto
import uk.co.valroro.disciple.core.service.posts.dto.PostRequestOptionsDto
import uk.co.valroro.disciple.core.service.posts.dto.PostResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostsResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.ReportRequestDto
import uk.co.valroro.disciple.core.service.posts.dto.ReportResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.LikesResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.VotesResponseDto
import uk.co.valroro.disciple.core.service.upload.UploadProgressListener
import uk.co.valroro.disciple.core.service.upload.UploadService

class PostsRepository(
        private val postsService: PostsService,
        private val uploadeService: UploadService,
        private val postsRepositoryV2Impl: PostsRepositoryV2,
        private val postUploadedRepository: PostUploadedRepository,
        private val postUploadedRepositoryV2: PostUploadedRepositoryV2,
        private val discipleEventBus: DiscipleEventBus,
        private val getPaywall: PurchaseSupplier,
        private val wallPostConverter: WallPostConverter,
        private val postsConverter: PostsConverter) {

    /**
     * The list that listData publishes and that list loads fill by default; an immersive batch
     * writes to it only once the whole batch is gathered.
     */
    private val endlessListManager: EndlessListManager<Post> = EndlessListManagerImpl()
    /**
     * Receives errors from every list load, because the subscription is made here and the caller
     * gets only a Disposable.
     */
    private val listError = ActionRelay.create<BasicError>()

    fun listData(): Observable<EndlessList<Post>> = endlessListManager.publishList

    fun listError(): Observable<BasicError> = listError

    /**
     * Reads the next-page address that the last handled page passed to the manager.
     */
    fun hasNextPage() = endlessListManager.nextPage != null

    /**
     * Passes on the uploaded-post repository's notifications so a screen can reload; what the
     * String holds is decided by that repository.
     */
    fun shouldRefresh(): Observable<String> {
        return postUploadedRepository.onPostUploaded()
    }

    fun getWallPosts(wall: String, sortType: SortType, assetType: String, tagColor: Int, batchSize: Int): Disposable {
        // A positive batchSize gathers several pages into one update. Zero or a negative size
        // loads a single page and passes the wall, so posts still uploading to that wall are put
        // on top.
        return if (batchSize > 0) {
            getImmersiveBatch(wall, sortType.value, assetType, tagColor, batchSize)
        } else {
            buildPostsResponse(postsService.getWallPosts(wall, sortType.value, assetType), false, tagColor, wall = wall, sort = sortType)
        }
    }

    /**
     * isOneFeed makes the handler add the saved uploading posts for the one feed.
     */
    fun getOneFeed(tagColor: Int) = buildPostsResponse(postsService.getOneFeed(), false, tagColor, isOneFeed = true)

    /**
     * No wall, feed flag or next-page flag is passed, so the handler's last branch sets the page
     * unchanged.
     */
    fun getPostsWithHashtag(text: String, tagColor: Int) = buildPostsResponse(postsService.getPostsWithHashtag(text), false, tagColor)

    fun nextPage(tagColor: Int) = nextPage(tagColor, endlessListManager)

    /**
     * Fetches on the io scheduler and delivers on the main thread. firstOrError turns the first
     * emission into the Single's value, and a stream that ends empty fails with
     * NoSuchElementException.
     */
    fun loadPost(postId: String, tagColor: Int): Single<Post> {
        return getSinglePost(postId, tagColor)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flattenEither()
                .take(1)
                .firstOrError()
    }

    /**
     * Loads the first page into a fresh manager and subscribes to that manager's states, while
     * immersiveBatchHandler keeps fetching pages until the batch is big enough. Disposing the
     * returned Disposable also disposes the first-page request through doOnDispose. For example,
     * with batchSize 30 and pages of 20, the first Ready state holds 20 posts and a next page
     * exists, so another page is fetched; the next Ready state holds 40 posts and is copied to the
     * shared list.
     */
    @SuppressLint("CheckResult")
    private fun getImmersiveBatch(wall: String, sort: String, assetType: String, tagColor: Int, batchSize: Int): Disposable {
        // Batch results are collected in a separate manager before being handed on
        val partialEndlessManager: EndlessListManager<Post> = EndlessListManagerImpl()
        // The shared list shows loading for the whole batch, because the partial manager's states
        // are not forwarded until the batch is complete.
        endlessListManager.loading()

        // No wall is passed here, so posts still uploading are not merged into an immersive batch.
        val disposable = buildPostsResponse(postsService.getWallPosts(wall, sort, assetType), false, tagColor, partialEndlessManager)

        return partialEndlessManager.publishList
                .doOnDispose { disposable.dispose() }
                .subscribeBy(
                        onError = { listError.accept(BasicError(it)) },
                        onNext = immersiveBatchHandler(batchSize, partialEndlessManager, tagColor))
    }

    /**
     * The like call must complete before the post is reloaded. The reloaded post is then marked
     * liked whatever the reload reports, and because loadPost observes on the main thread, the
     * result arrives there.
     */
    fun createLike(postId: String, tagColor: Int): Single<Post> {
        return postsService.createLike(postId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .andThen(loadPost(postId, tagColor).map { it.copy(liked = true) })
    }

    /**
     * Mirrors createLike: the like is deleted first, then the reloaded post is marked not liked.
     */
    fun deleteLike(postId: String, tagColor: Int): Single<Post> {
        return postsService.deleteLike(postId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .andThen(loadPost(postId, tagColor).map { it.copy(liked = false) })
    }

    /**
     * Each service emission is converted with the paywall that recoverSingle supplies. Any error,
     * including a Left response thrown by getOrThrow in the wrapper, becomes one Either.Left,
     * after which the stream completes.
     */
    fun getSinglePost(postId: String, tagColor: Int): Observable<Either<BasicError, Post>> =
            postsService.getPost(postId)
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .flatMapSingle { postResponse -> getPaywall
                            .recoverSingle()
                            .flatMap { paywall ->
                                getSinglePostPaywalledWrapper(postResponse, paywall, wallPostConverter, tagColor, discipleEventBus)
                            }
                    }
                    .map<Either<BasicError, Post>> { Either.Right(it) }
                    .onErrorReturn { Either.Left(BasicError(it)) }

    /**
     * Turns the edit request into a create-request DTO, sends it, refreshes the returned post's
     * liked flag and poll votes, and converts it. A Left response or a missing post throws inside
     * flatMapSingle and comes out as Either.Left.
     */
    @SuppressLint("CheckResult")
    fun editPost(postId: String, request: UpdatePostRequest, tagColor: Int): Observable<Either<BasicError, UpdatePostResponse>> {
        val requestOptions = PostRequestOptionsDto(request.wall ?: "", request.subscriberOnly, request.sharingDisabled, false, null)
        val postRequest = CreatePostRequestDto(request.content, requestOptions, request.mentions)
        // The scheduled time is set on the built DTO, not passed to its constructor.
        postRequest.scheduledAt(request.scheduledAt)

        return postsService.editPost(postId, postRequest)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .flatMapSingle { response ->
                    val editPost = response.getOrThrow().post!!
                    // A one-element list lets the list helpers collect this post's id and its poll
                    // question ids.
                    val posts = listOf(editPost)
                    val votes = posts.buildQuestionsArray()
                    val likes = posts.buildLikesArray()

                    // setLikes and setVotes both return this same editPost instance, changed in
                    // place. The copy therefore carries both the liked flag and the voted
                    // questions. The votes request starts only after the likes request succeeds.
                    val updatedLikes = setLikes(likes, editPost)
                    val updatedVotes = setVotes(votes, editPost)
                    updatedLikes.flatMap { likedPost -> updatedVotes.map { votedPost -> likedPost.copy(poll = votedPost.poll) } }
                }.flatMap { postDto ->
                    getPaywall
                            .recoverSingle()
                            .map { getUpdatePostResponse(postDto, wallPostConverter, tagColor, it) }
                            .toObservable()
                }
                .onErrorReturn { getSingle -> Either.Left(BasicError(getSingle)) }
    }

    /**
     * Only a Left answer is passed through as a value; a stream error from the service reaches the
     * subscriber as an Rx error, because nothing here catches it.
     */
    fun reportPost(reason: String, postId: String): Observable<Either<BasicError, Report>> {
        return postsService.reportPost(ReportRequestDto(reason, postId))
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .map { response -> response.flatMap { post ->
                    getPost(post)
                } }
    }

    /**
     * Both subscribing and observing happen on io, so the caller must switch threads before
     * touching views.
     */
    fun getShareLink(postId: String): Single<ShareLink> = postsService.getShareLink(postId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { postsConverter.convertShareLink(it.postShareLink) }

    /**
     * The service's emission is ignored, and each one maps to the deleted id. Errors are not
     * turned into Left.
     */
    fun deletePost(postId: String): Observable<Either<BasicError, String>> = postsService.deletePost(postId)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .map<Either<BasicError, String>> { Either.Right(postId) }

    /**
     * Uploads the media first, then builds the post request from the builder the upload stream
     * returns, sends it, and converts the answer. With switchMap, a new builder emission drops a
     * send that is still in flight, and switchMapSingle does the same for a conversion still in
     * progress.
     */
    fun sendPost(postRequestOptionsDto: PostRequestOptionsDto,
                 post: String,
                 mentions: List<Long>,
                 encoding: String?,
                 uploadFiles: List<UploadMediaFile>,
                 filesListener: UploadProgressListener?,
                 group: Group?,
                 scheduledAt: ZonedDateTime?): Observable<Either<BasicError, Post>> {

        // This builder goes to uploadFiles and comes back through the stream, presumably carrying
        // the uploaded files.
        val requestBuilder = PostRequestBuilder()

        // Without a listener from the caller, upload progress is ignored
        return uploadeService.uploadFiles(uploadFiles, filesListener
                ?: object : UploadProgressListener { override fun onProgressChange(progress: Int) {} }, requestBuilder)
                .flattenEither()
                .switchMap { builder ->
                    postsService.sendPost(builder.build(post, postRequestOptionsDto, mentions.toMutableList(), encoding, scheduledAt))
                }
                .switchMapSingle { response ->
                    getPaywall
                            .recoverSingle()
                            .map { processCreatePostResponse(response, wallPostConverter, group, postRequestOptionsDto, discipleEventBus, it) }
                }
    }

    /**
     * Without a next-page address, no request is made, the manager's state is left as it is, and
     * an already-disposed Disposable is returned. Otherwise the manager shows loading, and the
     * page is appended when it arrives.
     */
    fun nextPage(tagColor: Int, endlessManager: EndlessListManager<Post>): Disposable {
        val nextPage = endlessManager.nextPage

        return if (nextPage != null) {
            endlessManager.loading()
            buildPostsResponse(postsService.nextPage(nextPage), true, tagColor, endlessManager)
        } else Disposables.disposed()
    }

    /**
     * Shared by every list load: page DTO to likes and votes to paywall conversion to handler. A
     * failure at any step ends this subscription and is reported once on listError. For example, a
     * page of 3 posts with one two-question poll sends 3 post ids to getLikes and 2 question ids
     * to getPollVotes. A page with no posts makes neither request.
     */
    private fun buildPostsResponse(observable: Observable<PostsResponseDto>,
                                   isNextPage: Boolean,
                                   tagColor: Int,
                                   endlessManager: EndlessListManager<Post> = endlessListManager,
                                   wall: String? = null,
                                   sort: SortType? = null,
                                   hashtag: String? = null,
                                   isOneFeed: Boolean = false): Disposable {

        return observable
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .flatMapSingle { postsResponse ->
                    val posts = postsResponse.posts ?: emptyList()
                    val votes = posts.buildQuestionsArray()
                    val likes = posts.buildLikesArray()

                    // An empty id list skips the request, and the page goes on unchanged.
                    val updateLikes = if (likes.isEmpty()) {
                        Single.just(postsResponse)
                    } else {
                        postsService.getLikes("Post", likes.mapToCSV())
                                .map { likeResponse ->
                                    val iter = postsResponse.posts!!.iterator()

                                    postsResponseIterator(iter, likeResponse)
                                    return@map postsResponse
                                }
                    }
                    // A page with no poll questions skips the votes request.
                    val updateVotes = if (votes.isEmpty()) {
                        Single.just(postsResponse)
                    } else {
                        postsService.getPollVotes(votes.mapToCSV()).map { votesResponse ->
                            val iter = postsResponse.posts!!.iterator()

                            postsResponseIterator2(iter, votesResponse)
                            return@map postsResponse
                        }
                    }
                    // The likes request runs first, and the votes request runs only after it
                    // succeeds. Both change the same postsResponse, which is emitted once.
                    updateLikes.flatMap { updateVotes }
                }
                .flatMap { posts ->
                    getPaywall
                            .recoverSingle()
                            .map { postsResponseMapper(it, posts, tagColor) }
                            .toObservable()
                }
                .flattenEither()
                .subscribeBy(
                        onError = { listError.accept(BasicError(it)) },
                        onNext = buildPostsResponseHandler(wall, sort, hashtag, isOneFeed, isNextPage, endlessManager))
    }

    /**
     * Single-post form of the likes step in buildPostsResponse; it returns the same DTO instance
     * it was given.
     */
    private fun setLikes(likes: List<Long>, post: PostDto): Single<PostDto> {
        return if (likes.isEmpty()) {
            Single.just(post)
        } else {
            postsService.getLikes("Post", likes.mapToCSV())
                    .map { response -> post.also { postsResponseIterator(listOf(it).iterator(), response) } }
        }
    }

    /**
     * Single-post form of the votes step; it also returns the given instance.
     */
    private fun setVotes(votes: List<Long>, post: PostDto): Single<PostDto> {
        return if (votes.isEmpty()) {
            Single.just(post)
        } else {
            postsService.getPollVotes(votes.mapToCSV()).map { response -> post.also { postsResponseIterator2(listOf(it).iterator(), response) } }
        }
    }

    /**
     * Posts without a poll and questions without an id add nothing. For example, one poll with
     * question ids 4 and 9 plus a post without a poll gives [4, 9].
     */
    private fun List<PostDto>.buildQuestionsArray(): List<Long> {
        val questionIds = ArrayList<Long>()
        for (post in this) {
            val poll = post.poll ?: continue
            for (question in poll.questions ?: emptyList()) {
                question.id?.let { questionIds.add(it.toLong()) }
            }
        }
        return questionIds
    }

    /**
     * Posts without an id are skipped, so the list can be shorter than the page.
     */
    private fun List<PostDto>.buildLikesArray(): List<Long> =
            asSequence().mapNotNull { it.id?.toLong() }.toList()

    /**
     * Called only from convertPost, and only when content is non-null. It styles mentions and
     * hashtags in tagColor, sends their clicks to the post's own relays, and stores the result on
     * the post.
     */
    private fun setupMentions(post: Post, tagColor: Int) {
        val spannable = DiscipleSpannableString(post.content!!, post.mentions, post.hashtags)
        spannable.setupMentions(post.mentions, { mention -> post.onMentionClick.accept(mention) }, tagColor)
        spannable.setupHashtags(post.hashtags, { hashtag -> post.onHashtagClick.accept(hashtag) }, tagColor)
        post.span = spannable
    }

    /** The ids as the service sends them, one query value each. */
    private fun List<Long>.mapToCSV(): LongArray = toLongArray()

    /** Marks each post liked whose id is among the account's likes. */
    private fun postsResponseIterator(iter: Iterator<PostDto>, likesResponse: LikesResponseDto) {
        // A hash set makes each post's check a single lookup. Posts already liked stay liked,
        // because the flag is only ever set to true.
        val likedIds = likesResponse.likes.map { it.likeableId }.toHashSet()
        for (post in iter) {
            if (likedIds.contains(post.id)) {
                post.liked = true
            }
        }
    }

    /** Marks each poll question the account has voted on. */
    private fun postsResponseIterator2(iter: Iterator<PostDto>, votesResponse: VotesResponseDto) {
        // As with likes, voted is only set to true, never cleared.
        val votedQuestionIds = votesResponse.votes.map { it.questionId }.toHashSet()
        for (post in iter) {
            for (question in post.poll?.questions ?: emptyList()) {
                if (votedQuestionIds.contains(question.id)) {
                    question.voted = true
                }
            }
        }
    }

    /** Converts a post for the paywall, its mentions and hashtags in [tagColor]. */
    private fun convertPost(dto: PostDto, paywall: Paywall, tagColor: Int): Post =
            postsConverter.convertPost(dto, paywall).also { post -> post.content?.let { setupMentions(post, tagColor) } }

    /** A page's posts, converted, with the address of the page after it. */
    private fun postsResponseMapper(paywall: Paywall, response: PostsResponseDto, tagColor: Int): Either<BasicError, Pair<List<Post>, String?>> =
            Either.Right(response.posts.orEmpty().map { convertPost(it, paywall, tagColor) } to response.meta?.next)

    /**
     * Puts a fetched page in [endlessManager]: a next page after the posts there, a first page in their place. The posts
     * saved while their upload finishes go on top of a first page of their wall, of their author's or of the one feed.
     */
    private fun buildPostsResponseHandler(wall: String?, sort: SortType?, hashtag: String?, isOneFeed: Boolean, isNextPage: Boolean,
                                          endlessManager: EndlessListManager<Post>): (Pair<List<Post>, String?>) -> Unit = { (posts, next) ->
        when {
            // A next page is appended whatever the other arguments are, so saved uploading posts
            // are merged only into first pages.
            isNextPage -> endlessManager.append(posts, next)
            // A wall is checked before isOneFeed, so the wall merge wins if both are given.
            wall != null -> endlessManager.set(postUploadedRepository.updatePostsResponseForGroup(wall, posts), next)
            isOneFeed -> endlessManager.set(postUploadedRepository.updatePostsResponseForOneFeed(posts), next)
            else -> endlessManager.set(posts, next)
        }
    }

    /**
     * Gathers an immersive batch: while [partial] holds fewer than [batchSize] posts and has a next page, that page is
     * fetched too; then the whole batch replaces the shared list at once.
     */
    private fun immersiveBatchHandler(batchSize: Int, partial: EndlessListManager<Post>, tagColor: Int): (EndlessList<Post>) -> Unit = { state ->
        if (state is EndlessList.Ready) {
            // Fetches another page into partial only. The resulting Ready state calls this handler
            // again, and states other than Ready are ignored.
            if (state.list.size < batchSize && partial.nextPage != null) {
                nextPage(tagColor, partial)
            } else {
                // The shared list takes partial's next-page address as well, so a later
                // nextPage(tagColor) continues from the end of the batch and appends to the shared
                // list.
                endlessListManager.set(state.list, partial.nextPage)
            }
        }
    }

    /** The post of a single-post response, converted for the paywall; a failed response fails the Single. */
    private fun getSinglePostPaywalledWrapper(response: Either<BasicError, PostResponseDto>, paywall: Paywall, converter: WallPostConverter,
                                              tagColor: Int, eventBus: DiscipleEventBus): Single<Post> =
            Single.fromCallable { convertPost(response.getOrThrow().post, paywall, tagColor) }

    /**
     * Returns two conversions of the same DTO: the post with mentions styled, and the raw form
     * from WallPostConverter.
     */
    private fun getUpdatePostResponse(post: PostDto, converter: WallPostConverter, tagColor: Int, paywall: Paywall): Either<BasicError, UpdatePostResponse> =
            Either.Right(UpdatePostResponse(convertPost(post, paywall, tagColor), converter.convertRaw(post, paywall)))

    /**
     * A created post; one still uploading its media is kept and its upload followed, so it shows on its wall until the
     * server lists it. Every new post is announced on the event bus.
     */
    private fun processCreatePostResponse(response: Either<BasicError, PostResponseDto>, converter: WallPostConverter, group: Group?,
                                          postRequestOptionsDto: PostRequestOptionsDto, eventBus: DiscipleEventBus, paywall: Paywall): Either<BasicError, Post> =
            response.flatMap {
                // This conversion goes through postsConverter directly, so the returned post gets
                // no mention or hashtag styling.
                val convertedPost = postsConverter.convertPost(it.post, paywall)
                // A post still loading is saved in both uploaded-post repositories, so it can be
                // shown before the server lists it. The second repository also gets the group key,
                // or the request's wall when there is no group.
                if (convertedPost.isLoading()) {
                    postUploadedRepository.savePost(convertedPost)
                    postUploadedRepository.registerForPostUploaded(convertedPost.id)
                    postUploadedRepositoryV2.savePost(converter.convertRaw(it.post, paywall))
                    postUploadedRepositoryV2.registerForPostUploaded(convertedPost.id, group?.key ?: postRequestOptionsDto.wall)
                }
                // This event is sent for every successful response, loading or not. A Left
                // response skips this and the saves above, because flatMap passes it through
                // unchanged.
                eventBus.postEvent(InAppEvent.NewPost(it.post.id.toString(), group?.key ?: postRequestOptionsDto.wall))
                Either.Right(convertedPost)
            }

    /** A report as the service answered it. */
    private fun getPost(response: ReportResponseDto): Either<BasicError, Report> = Either.Right(postsConverter.convertReport(response.report))
}
