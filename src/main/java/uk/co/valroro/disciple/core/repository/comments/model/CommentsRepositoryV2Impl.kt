/*
 * Keeps one in-memory list of comment-screen elements (a post, comments, replies and load-more
 * markers) and publishes each change of it through the manager's BehaviorSubject, next to separate
 * loading and error subjects. Load methods fetch pages from the Retrofit comments service, add
 * like state and badges to the converted comments, and hand the result to mergeComments or
 * mergeReplies, which rebuild the list and store the page cursors. The update methods patch single
 * elements after local actions such as adding, editing, removing or liking. "Previous" pages
 * follow the next link of a descending query, "next" pages that of an ascending or forward query.
 * A returned cursor is usually requested once more just to count the items behind it.
 */
package uk.co.valroro.disciple.core.repository.comments.model

import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import retrofit2.Retrofit
import timber.log.Timber
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.eventbus.DiscipleEventBus
import uk.co.valroro.disciple.core.kernel.eventbus.InAppEvent
import uk.co.valroro.disciple.core.kernel.model.entity.Report
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersion2
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.repository.comments.CommentHighlight
import uk.co.valroro.disciple.core.repository.comments.CommentV2
import uk.co.valroro.disciple.core.repository.comments.CommentsElementsResponse
import uk.co.valroro.disciple.core.repository.comments.CommentsRepositoryV2
import uk.co.valroro.disciple.core.repository.comments.CommentsScreenElement
import uk.co.valroro.disciple.core.repository.comments.ReportCommentRequest
import uk.co.valroro.disciple.core.repository.comments.converters.CommentsConverter
import uk.co.valroro.disciple.core.repository.comments.converters.CommentsV2Converter
import uk.co.valroro.disciple.core.repository.comments.converters.CommentsV2Response
import uk.co.valroro.disciple.core.repository.friendaccount.FriendRequestsRepository
import uk.co.valroro.disciple.core.repository.posts.PostsRepositoryV2
import uk.co.valroro.disciple.core.repository.posts.WallPost
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaFile
import uk.co.valroro.disciple.core.service.comments.dto.CommentDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentRepliesResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentsResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.CreateCommentResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.ReportCommentRequestDto
import uk.co.valroro.disciple.core.service.common.MetaPaginationDto2
import uk.co.valroro.disciple.core.service.messaging.MessagingService2
import uk.co.valroro.disciple.core.service.upload.UploadProgressListener
import uk.co.valroro.disciple.core.service.upload.UploadService

/**
 * The Retrofit instance is used only to create the comments service and selectImage only to build
 * the CommentsV2Converter; the other dependencies are used by single methods.
 */
class CommentsRepositoryV2Impl(private val discipleEventBus: DiscipleEventBus, private val uploadService: UploadService, private val postsRepository: PostsRepositoryV2, private val messagingService2: MessagingService2, private val appRepository: AppRepository, retrofit: Retrofit, internal val friendRequestsRepository: FriendRequestsRepository, selectImage: (ImageVersions2, Float) -> ImageVersion2?) : CommentsRepositoryV2 {
    /**
     * Created in init; besides the Rx calls, its getLikes and getBadges results are read directly
     * inside Rx operators, so those requests block the io thread they run on.
     */
    internal val commentsService: CommentsServiceRetrofit
    internal val commentsV2Converter: CommentsV2Converter
    /**
     * Set to true when a full load starts and back to false once the merged results have been
     * published.
     */
    internal val isLoading: BehaviorSubject<Boolean>
    /**
     * Load pipelines pass their failures here with onNext, so subscribers get errors as values and
     * the subject itself is never terminated by this class.
     */
    private val error: BehaviorSubject<Throwable>
    /**
     * Holds the displayed list and the pagination cursors; every merge and update method reads
     * data from it and writes back only through set, which also emits.
     */
    var commentsManager: CommentsListManager

    /**
     * Returns the manager's own subject, so each set call reaches subscribers and a late
     * subscriber gets the latest list.
     */
    override fun commentsScreenElements(): BehaviorSubject<CommentsElementsResponse> = commentsManager.behaviorSubject

    override fun loadingState(): BehaviorSubject<Boolean> = isLoading

    override fun onError(): BehaviorSubject<Throwable>  = error

    /**
     * None of these fields reads another, so the order of the assignments does not matter.
     */
    init {
        error = BehaviorSubject.create<Throwable>()
        commentsService = retrofit.create(CommentsServiceRetrofit::class.java)
        isLoading = BehaviorSubject.create()
        commentsManager = CommentsListManager()
        commentsV2Converter = CommentsV2Converter(selectImage)
    }

    /**
     * Scans the manager's current list and returns the index and cast element of the first entry
     * that is a T and passes the predicate, or null; reified T lets the is-check and cast work in
     * the inline body. Callers copy that same list and write at the returned index, so nothing may
     * change the list in between.
     */
    private inline fun <reified T : CommentsScreenElement> findElementById(function: (T) -> Boolean): Pair<Int, T>? {
        val list = commentsManager.data.list
        val index = list.indexOfFirst { it is T && function(it) }
        return if (index < 0) null else index to (list[index] as T)
    }

    /**
     * Clears the displayed list (the manager keeps its cursors), then merges two sources in
     * whichever order they arrive: the post as a single PostElement and the newest 10 comments of
     * the post in descending order. Each emission goes through mergeComments, so the later one
     * keeps the earlier one's elements, and loading is switched off after each emission.
     */
    override fun loadPostWithComments(postId: String, shouldLoadNextPage: Boolean): Disposable {
        isLoading.onNext(true)
        commentsManager.clear()
        return postsRepository.getSinglePost(postId.toLong())
            .postToCommentsElementsResponse()
            .mergeWith(commentsService.getComments("posts", postId, null, 10, "desc").toCommentsElementsResponsePrevPage())
            .observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = error::onNext,
                onNext = {
                    mergeComments(it)
                    isLoading.onNext(false)
                }
            )

    }

    /**
     * Opens a post around one comment: the anchor time is the publish time of the target, or of
     * its parent when the target is a reply, and up to 10 comments are fetched on each side of it.
     * The two Disposables hold follow-up loads started from onNext, so that disposing the returned
     * Disposable also cancels them.
     */
    override fun loadPostWithCommentsForSpecificComment(postId: String, commentId: String): Disposable {
        isLoading.onNext(true)
        commentsManager.clear()
        val singlePost = postsRepository.getSinglePost(postId.toLong())
        var loadPostWithCommentsDisposable: Disposable = Disposables.disposed()
        var loadRepliesForSpecificReplyDisposable: Disposable = Disposables.disposed()
        return singlePost.postToCommentsElementsResponse()
            .mergeWith(commentsService.getComment(commentId).observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io()).flatMap { commentDto ->
                    val comment = commentDto.comment
                    (if (comment.replyToId != null)
                        commentsService.getComment(comment.replyToId!!).map { parentComment -> parentComment.comment.publishedAt } else
                        Single.just(comment.publishedAt))
                        .map { time ->
                            CommentHighlight(timeStamp = time, highlighttId = comment.id.toString(), getRepliesId = comment.replyToId)
                        }
                }.flatMap { highlight ->
                    commentsService.getComments("posts", postId, highlight.timeStamp?.toString(), 10, "desc")
                        .map { commentsResponse ->
                            highlight.copy(
                                comments = commentsResponse.comments.orEmpty().toMutableList(),
                                previousPage = commentsResponse.meta?.next
                            )
                        }
                        .flatMap { commentHighlight ->
                            val previousPage = commentHighlight.previousPage
                            // When the descending page has a further link, that page is requested
                            // only to count its comments for the load-previous marker; its items
                            // are not kept, e.g. 7 older comments give previousPageCount 7.
                            if (previousPage != null) {
                                commentsService.nextPage(previousPage).map { previousPageResponse ->
                                    commentHighlight.copy(previousPageCount = previousPageResponse.comments?.size ?: 0)
                                }
                            } else Single.just(commentHighlight)
                        }
                }.flatMap { highlight ->
                    commentsService.getComments("posts", postId, highlight.timeStamp?.toString(), 10, "asc")
                        .map { commentsResponse ->
                            highlight.copy(
                                comments = (highlight.comments.orEmpty() + commentsResponse.comments.orEmpty()).toMutableList(),
                                nextPage = commentsResponse.meta?.next
                            )
                        }
                        .flatMap { commentHighlight ->
                            val nextPage = commentHighlight.nextPage
                            // Same lookahead on the ascending side; the counted size becomes
                            // nextPageCount for the load-next marker.
                            if (nextPage != null) {
                                commentsService.nextPage(nextPage).map { nextPageResponse ->
                                    commentHighlight.copy(nextPageCount = nextPageResponse.comments?.size ?: 0)
                                }
                            } else Single.just(commentHighlight)
                        }
                }.toCommentsResponse())
            .observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
            .doOnDispose {
                // The follow-up loads were subscribed on their own, outside this chain, so they
                // are disposed here explicitly.
                loadPostWithCommentsDisposable.dispose()
                loadRepliesForSpecificReplyDisposable.dispose()
            }
            .subscribeBy(
                onError = error::onNext,
                onNext = { commentsResponse ->
                    val commentHighlightId = commentsResponse.highlightId
                    isLoading.onNext(commentsResponse.fetchRepliesFor != null)
                    when {
                        // An empty list means nothing was found around the anchor, so the comment
                        // is reported as unavailable and a plain post load starts; this test
                        // applies to every emission, including the post emission when the post
                        // could not be read.
                        commentsResponse.list.size == 0 -> {
                            error.onNext(IllegalStateException("This comment is no longer available"))
                            loadPostWithCommentsDisposable = loadPostWithComments(postId, true)
                        }
                        // A reply was targeted: the top-level window is merged first so the parent
                        // is in the list, then the replies around the target are loaded, and
                        // loading stays on until that finishes.
                        commentsResponse.fetchRepliesFor != null && commentHighlightId != null -> {
                            mergeComments(commentsResponse)
                            loadRepliesForSpecificReplyDisposable = loadRepliesForSpecificReply(commentsResponse.fetchRepliesFor, commentHighlightId)
                        }
                        else -> mergeComments(commentsResponse)
                    }
                }
            )

    }

    /**
     * Same windowed fetch as in loadPostWithCommentsForSpecificComment, but over the replies of
     * commentId; initialTimestamp is passed to getComment as a comment id and becomes the
     * highlight id of the result. The result goes through mergeReplies, which needs the parent
     * comment already in the list.
     */
    private fun loadRepliesForSpecificReply(commentId: String, initialTimestamp: String): Disposable {
        return commentsService.getComment(initialTimestamp).observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .map { commentDto ->
                CommentHighlight(timeStamp = commentDto.comment.publishedAt, highlighttId = commentDto.comment.id.toString(), getRepliesId = commentDto.comment.replyToId)
            }
            .flatMap { highlight ->
                commentsService.getReplies(commentId, highlight.timeStamp?.toString(), 10, "desc")
                    .map { repliesResponse ->
                        highlight.copy(
                            comments = repliesResponse.replies,
                            previousPage = repliesResponse.meta.next
                        )
                    }
                    .flatMap { commentHighlight ->
                        val previousPage = commentHighlight.previousPage
                        // Counts the older replies behind the descending page's link without
                        // keeping them.
                        if (previousPage != null) {
                            commentsService.repliesNextPage(previousPage).map { previousPageResponse ->
                                commentHighlight.copy(previousPageCount = previousPageResponse.replies.size)
                            }
                        } else Single.just(commentHighlight)
                    }
            }.flatMap { highlight ->
                commentsService.getReplies(commentId, highlight.timeStamp?.toString(), 10, "asc")
                    .map { repliesResponse ->
                        highlight.copy(
                            comments = (highlight.comments.orEmpty() + repliesResponse.replies).toMutableList(),
                            nextPage = repliesResponse.meta.next
                        )
                    }
                    .flatMap { commentHighlight ->
                        val nextPage = commentHighlight.nextPage
                        // Counts the newer replies behind the ascending page's link without
                        // keeping them.
                        if (nextPage != null) {
                            commentsService.repliesNextPage(nextPage).map { nextPageResponse ->
                                commentHighlight.copy(nextPageCount = nextPageResponse.replies.size)
                            }
                        } else Single.just(commentHighlight)
                    }
            }.toCommentsResponse()
            .subscribeBy(
                onError = error::onNext,
                onSuccess = { response ->
                    mergeReplies(commentId, response.copy(highlightId = initialTimestamp))
                    isLoading.onNext(false)
                }
            )
    }

    /**
     * Follows the stored forward cursor; without one it returns an already disposed Disposable and
     * sends no request. The converter keeps the current previous cursor and counts the page after,
     * so each next page is requested once as a count and again when it is loaded.
     */
    override fun loadCommentsNextPage(): Disposable {
        val nextPage = commentsManager.nextPage ?: return Disposables.disposed()
        return commentsService.nextPage(nextPage)
            .observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).toCommentsElementsResponseNextPage()
            .observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = error::onNext,
                onSuccess = {
                    mergeComments(it)
                }
            )
    }

    /**
     * Uses the same nextPage endpoint as forward loading, because the previous cursor is the next
     * link of a descending listing; the converter keeps the manager's forward cursor.
     */
    override fun loadCommentsPreviousPage(): Disposable {
        val previousPage = commentsManager.previousPage ?: return Disposables.disposed()
        return commentsService.nextPage(previousPage)
            .observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).toCommentsElementsResponsePrevPage()
            .observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = error::onNext,
                onSuccess = {
                    mergeComments(it)
                }
            )
    }

    /**
     * Same as the comment part of loadPostWithComments, but for asset type "files" and with no
     * post element.
     */
    override fun loadArticleComments(postId: String): Disposable {
        isLoading.onNext(true)
        commentsManager.clear()
        return commentsService
            .getComments("files", postId, null, 10, "desc")
            .toCommentsElementsResponsePrevPage()
            .observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
            .subscribeBy(onError = error::onNext, onSuccess = { response -> mergeComments(response); isLoading.onNext(false) })
    }

    /**
     * Loads the newest 10 replies of a comment; the listing's next link becomes the parent's
     * previous cursor and its size is counted before mergeReplies puts the replies under the
     * parent.
     */
    override fun loadCommentReplies(commentId: String): Disposable {
        return commentsService.getReplies(commentId, null, 10, "desc")
            .observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
            .repliesToCommentsElementsResponsePrevPage()
            .observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
            .subscribeBy(onError = error::onNext, onSuccess = { response -> mergeReplies(commentId, response); isLoading.onNext(false) })
    }

    /**
     * Follows a forward replies cursor; the resulting element carries that page's next link and a
     * lookahead count of the replies behind it.
     */
    override fun loadCommentRepliesNextPage(commentId: String, nextPage: String): Disposable {
        return commentsService.repliesNextPage(nextPage)
            .observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
            .flatMap { commentsReplies ->
                val nextPageTemp = commentsReplies.meta.next
                // Built before the lookahead so its cursor and count can be set on the object the
                // Single emits.
                val repliesManager = commentsReplies.repliesToCommentsElementsResponse()
                repliesManager.nextPage = nextPageTemp
                if (nextPageTemp != null) {
                    commentsService.repliesNextPage(nextPageTemp).map { nextPageResponse ->
                        repliesManager.also { it.nextPageCount = nextPageResponse.replies.size }
                    }
                } else Single.just(repliesManager)
            }.observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribeBy(onError = error::onNext, onSuccess = { response -> mergeReplies(commentId, response); isLoading.onNext(false) })
    }

    /**
     * The given link is loaded as an older page of replies: its own next link becomes the parent's
     * new previous cursor and is counted ahead.
     */
    override fun loadCommentRepliesPrevPage(commentId: String, nextPage: String): Disposable {
        return commentsService.repliesNextPage(nextPage)
            .observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
            .repliesToCommentsElementsResponsePrevPage()
            .observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
            .subscribeBy(onError = error::onNext, onSuccess = { mergeReplies(commentId, it); isLoading.onNext(false)})
    }

    /**
     * Uploads the media files first and creates the comment from the first upload emission; a
     * non-null commentId marks the new comment as a reply when it is converted.
     */
    override fun addComment(assetType: String, postId: String, commentId: String?, createCommentRequest: CreateCommentRequest, uploadFiles: List<UploadMediaFile>, uploadProgressListener: UploadProgressListener?): Single<CommentV2> {
        val builder = CommentRequestBuilder()

        // Uploads without a caller supplied listener report to a no-op listener
        val listener: UploadProgressListener = uploadProgressListener ?: object : UploadProgressListener {
            override fun onProgressChange(progress: Int) {
            }
        }

        // take(1) with firstOrError uses only the first upload emission; a stream that completes
        // without emitting fails with NoSuchElementException.
        return uploadService.uploadFiles(uploadFiles, listener, builder)
            .take(1)
            .firstOrError()
            .flatMap { AddCommentUnwrap(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap { uploadResult ->
                AddCommentCreate(createCommentRequest, this, assetType, postId, commentId).invoke(uploadResult)
            }.map { response ->
                mapCommentV2(response, commentId)
            }
    }

    /**
     * Wraps the single comment in a list because setBadges takes a list and writes badges onto the
     * comment objects, so the returned comment carries them; the badge request runs on the calling
     * thread.
     */
    private fun mapCommentV2(dto: CreateCommentResponseDto, commentId: String?): CommentV2 {
        val comment = commentsV2Converter.convertComment(dto.comment, commentId != null)
        val comments = listOf(comment)
        setBadges(comments)
        return comment
    }

    /**
     * Only sends the request; the displayed list changes through updateCommentRemoved.
     */
    override fun deleteComment(commentId: String): Completable {
        return commentsService.deleteComment(commentId)
            .observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
    }

    /**
     * On success the converted comment is posted on the event bus before the Single emits. Like
     * state and badges are not fetched here, which is why updateCommentEdited copies the old ones.
     */
    override fun editComment(commentId: String, createCommentRequest: CreateCommentRequest, reply: Boolean): Single<CreateCommentResponseV2> {
        val editCommentRequestDto = CommentsConverter.convertCreateCommentRequestDto(createCommentRequest)
        return commentsService.editComment(commentId, editCommentRequestDto)
            .observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
            .map { response ->
                val comment = commentsV2Converter.convertComment(response.comment, reply)
                discipleEventBus.postEvent(InAppEvent.UpdateComment(commentId, comment))
                CreateCommentResponseV2(comment)
            }
    }

    /**
     * Returns the oldest 10 replies sorted by numeric id rather than by text, so "9" comes before
     * "10".
     */
    override fun getReplies(commentId: String): Single<CommentsV2Response> {
        return commentsService
            .getReplies(commentId, null, 10, "asc")
            .observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).map { commentsReplies ->
                setLikeState(commentsReplies.replies)
                val response = commentsV2Converter.convertCommentsResponse(commentsReplies)
                setBadges(response.comments)
                val oldComments = response.comments.toMutableList()
                oldComments.sortWith { first, second -> first.id.toLong().compareTo(second.id.toLong()) }
                response.copy(comments = oldComments)
            }
    }

    /**
     * Subscribes to the comment's messaging channel at call time, before the returned Single is
     * subscribed, waits for the first message and then fetches the comment again. Unsubscribing
     * happens only in the Single's success, error and dispose callbacks, so callers need to
     * subscribe to it.
     */
    override fun onAssetUploaded(comment: CommentV2): Single<CommentV2> {
        val commentId = comment.id
        val isReply = comment.commentMetadata.isReply
        // With a prefix "p." and comment id 42 the channel name is "p.comments.42".
        val channelName = appRepository.appPubNub().pubnubPrefix + "comments." + commentId
        messagingService2.subscribeToChannel(channelName)
        return messagingService2.onMessage().take(1).firstOrError()
            .doOnDispose { messagingService2.unsubscribeFromChannel(channelName) }
            .doOnError { messagingService2.unsubscribeFromChannel(channelName) }
            .doOnSuccess { messagingService2.unsubscribeFromChannel(channelName) }
            .flatMap {
                // The message content is not read; it only triggers the refetch, converted with
                // the reply flag read before waiting.
                commentsService.getComment(commentId).map { commentResponse ->
                    commentsV2Converter.convertComment(commentResponse.comment, isReply)
                }
            }
    }

    /**
     * Builds the report request and maps the response to a Report; when blocking is asked for,
     * more work is chained after the report.
     */
    override fun reportComment(reportCommentRequest: ReportCommentRequest): Single<Report> {
        val commentId = reportCommentRequest.commentId
        val reportCommentRequestDto = ReportCommentRequestDto(reportCommentRequest.reason, commentId)
        var reportComment = commentsService.reportComment(reportCommentRequestDto.commentId, reportCommentRequestDto)
            .observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
            .map { reportResponseDto -> CommentsConverter.convertCommentReport(reportResponseDto.report) }
        // getUserId is a cold Single subscribed inside the flatMap, so the author lookup runs only
        // after the report succeeds; switchIfEmpty keeps the chain emitting when the comment has
        // no author id.
        if (reportCommentRequest.block) {
            val getUserId = commentsService.getComment(commentId)
                .flatMapMaybe { commentResponse ->
                    commentResponse.comment.author?.id?.let { Maybe.just(it) } ?: Maybe.empty()
                }
                .switchIfEmpty(Single.just(""))
            reportComment = reportComment.flatMap { report ->
                CommentsRepositoryV2ImplReportComment1(getUserId, this)(report)
            }
        }
        return reportComment
    }

    /**
     * Sends the like or unlike, then fetches the comment again; a comment the converter returns
     * null for gives an empty Maybe and no local change.
     */
    override fun setLike(commentId: String, liked: Boolean): Maybe<Comment> {
        val completable = if (liked) {
            commentsService.createLike("comments", commentId, "")
        } else {
            commentsService.deleteLike("comments", commentId)
        }
        val likeRequestCompletable = completable
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
        // The local element is updated from the requested state, not from the refetched comment,
        // moving liked_count by one (4 becomes 5 on like); if the comment is not in the list
        // nothing is emitted.
        return likeRequestCompletable
            .andThen(commentsService.getComment(commentId))
            .flatMapMaybe { commentResponse -> CommentsConverter.convertComment(commentResponse.comment)?.let { Maybe.just(it) } ?: Maybe.empty() }
            .doOnSuccess { comment ->
                updateCommentElementLikeState(commentId, liked)?.let { elements ->
                    commentsManager.set(CommentsElementsResponse(elements))
                }
            }
    }

    /**
     * A reply goes right after its parent and the parent's replies already present, a top-level
     * comment goes at the end, and the post's comments_count is raised either way.
     */
    override fun updateCommentAdded(comment: CommentV2) {
        val oldElements = commentsManager.data.list
        val newElements = oldElements.toMutableList()
        if (comment.replyToId != null) {
            val parentComment = oldElements.find { it.id == comment.replyToId } as? CommentsScreenElement.CommentElement
            if (parentComment != null) {
                val existingRepliesIds = oldElements.filterIsInstance<CommentsScreenElement.CommentElement>()
                    .filter { it.comment.replyToId == comment.replyToId }
                    .size
                // Example: a parent at index 3 with 2 loaded replies inserts at 3 + 1 + 2 = 6. If
                // the parent is not in the list the reply is not inserted, but the count still
                // rises.
                newElements.add(
                    newElements.indexOf(parentComment).plus(1) + existingRepliesIds,
                    CommentsScreenElement.CommentElement(comment)
                )
            }
        } else {
            newElements.add(CommentsScreenElement.CommentElement(comment))
        }
        val post = newElements.filterIsInstance<CommentsScreenElement
        .PostElement>().getOrNull(0)?.post
        // The new count is written onto the post object taken from the list, not onto a copy of
        // its element.
        var commentsCount = post?.metadata?.comments_count ?: 0
        post?.metadata?.comments_count = ++commentsCount
        commentsManager.set(CommentsElementsResponse(newElements))
    }

    /**
     * Replaces the edited element but keeps its previous like state, like count and badges;
     * comments not in the list are ignored.
     */
    override fun updateCommentEdited(comment: CommentV2) {
        val oldCommentElement = findElementById<CommentsScreenElement.CommentElement> { element ->
            element.comment.id == comment.id
        } ?: return
        val (index, oldElement) = oldCommentElement
        val newElements = commentsManager.data.list.toMutableList()
        newElements[index] = oldElement.copy(
            comment = comment.copy(
                commentMetadata = comment.commentMetadata.copy(
                    liked = oldElement.comment.commentMetadata.liked,
                    liked_count = oldElement.comment.commentMetadata.liked_count
                ),
                badges = oldElement.comment.badges
            )
        )
        commentsManager.set(CommentsElementsResponse(newElements))
    }

    /**
     * Removes the comment and its direct replies and lowers the post count by all of them, e.g. a
     * comment with 2 replies lowers it by 3.
     */
    override fun updateCommentRemoved(commentId: String) {

        val oldElements = commentsManager.data.list

        val newElements = oldElements.toMutableList()
        val post = newElements
            .filterIsInstance<CommentsScreenElement.PostElement>()
            .firstOrNull()

        val element = newElements.firstOrNull { it.id == commentId }

        if (element != null) {
            val repliesToDelete = oldElements.filterIsInstance<CommentsScreenElement.CommentElement>()
                .filter { it.comment.replyToId == commentId }
            newElements.remove(element)
            newElements.removeAll(repliesToDelete)
            post?.decrementCommentsCount(repliesToDelete.size + 1)
        }

        // The list is emitted again even when no element matched the id.
        commentsManager.set(CommentsElementsResponse(newElements))
    }

    /**
     * Sets the post's like state and moves liked_count by one up or down; returns without emitting
     * when the post is not in the list.
     */
    override fun updatePostLike(postId: String, like: Boolean) {
        val oldPostElement = findElementById<CommentsScreenElement.PostElement> { element ->
            element.post.id == postId
        } ?: return

        val (index, oldElement) = oldPostElement
        val newElements = commentsManager.data.list.toMutableList()

        newElements[index] = oldElement.copy(
            post = oldElement.post.copy(
                metadata = oldElement.post.metadata.let { oldMetadata ->
                    oldMetadata.copy(
                        liked = like,
                        liked_count = if (like) oldMetadata.liked_count + 1 else oldMetadata.liked_count - 1
                    )
                }
            )
        )

        commentsManager.set(CommentsElementsResponse(newElements))
    }

    /**
     * Returns a copy of the current list with one comment's like state replaced, or null when the
     * comment is missing; publishing is left to the caller.
     */
    private fun updateCommentElementLikeState(commentId: String, liked: Boolean): MutableList<CommentsScreenElement>? {
        val oldCommentElement = findElementById<CommentsScreenElement.CommentElement> { element ->
            element.comment.id == commentId
        } ?: return null

        val (index, oldElement) = oldCommentElement
        val newElements = commentsManager.data.list.toMutableList()

        newElements[index] = oldElement.copy(
            comment = oldElement.comment.copy(
                commentMetadata = oldElement.comment.commentMetadata.let { oldCommentMetadata ->
                    oldCommentMetadata.copy(
                        liked = liked,
                        liked_count = if (liked) oldCommentMetadata.liked_count + 1 else oldCommentMetadata.liked_count - 1
                    )
                }
            )
        )
        return newElements
    }

    /**
     * Merges a page of top-level elements into the list: incoming elements replace old ones with
     * the same id, load markers are rebuilt from the response, everything is sorted by timestamp,
     * and loaded replies are put back under their parents.
     */
    private fun mergeComments(response: CommentsElementsResponse) {
        val list = response.list

        val oldElements = commentsManager.data.list.toMutableList()

        // cleanup
        val oldReplies = oldElements
            .filterIsInstance<CommentsScreenElement.CommentElement>()
            .filter { it.comment.replyToId != null }
            .groupBy { it.comment.replyToId }
        // Replies and their load-more markers are lifted out first, since the timestamp sort below
        // would otherwise mix them among top-level comments.
        oldReplies.forEach {
            oldElements.removeAll(it.value)
        }

        val oldLoadNextReplies = oldElements
            .filterIsInstance<CommentsScreenElement.LoadNextReplies>()
            .groupBy { it.commentId }
        oldLoadNextReplies.forEach {
            oldElements.removeAll(it.value)
        }

        // merge
        val shadowCopy = list.map { it.id }

        // Old elements are added after the incoming ones unless the incoming page has the same id;
        // old PostElements are kept in every case.
        val newElements = list.toMutableList()
        oldElements.filterNotTo(newElements) { element ->
            element !is CommentsScreenElement.PostElement && shadowCopy.contains(element.id)
        }

        // At most one load-previous marker survives: the old one is removed and a new one is added
        // only when the response has a previous cursor.
        newElements.firstOrNull { it is CommentsScreenElement.LoadPreviousElements }?.let {
            newElements.remove(it)
        }

        if (response.prevPage != null) {
            newElements.add(CommentsScreenElement.LoadPreviousElements(response.previousPageCount))
        }

        // Same rebuild for the load-next marker, driven by the response's next cursor and count.
        newElements.firstOrNull { it is CommentsScreenElement.LoadNextElements }?.let {
            newElements.remove(it)
        }

        if (response.nextPage != null) {
            newElements.add(CommentsScreenElement.LoadNextElements(response.nextPageCount))
        }

        newElements.sortBy { it.timestamp }

        // put the replies and their "load next" elements back below their parent comment
        oldReplies.forEach { (commentId, replies) ->
            val parentComment = newElements.firstOrNull { it.id == commentId }
            // The parent's load-next-replies marker goes back after its replies, e.g. a parent at
            // index 4 with 3 replies gets them at 5 to 7 and the marker at 8; replies whose parent
            // is no longer in the list are dropped.
            val nextPageLoadReplies = oldLoadNextReplies[commentId].orEmpty()
            if (parentComment != null) {
                val index = newElements.indexOf(parentComment) + 1
                newElements.addAll(index, replies)
                newElements.addAll(index + replies.size, nextPageLoadReplies)
            }
        }

        // Cursors and counts are stored straight from the response, which is why converters that
        // leave a cursor unchanged copy the manager's current one into the response.
        commentsManager.set(
            CommentsElementsResponse(newElements, highlightId = response.highlightId),
            response.prevPage,
            response.nextPage,
            response.nextPageCount,
            response.previousPageCount
        )
    }

    /**
     * Merges one page of replies under their parent: existing replies are kept, new ones are
     * added, the marker is rebuilt and the parent's paging fields are updated before the list is
     * emitted.
     */
    internal fun mergeReplies(commentId: String, response: CommentsElementsResponse) {
        val list = response.list

        val oldElements = commentsManager.data.list

        val oldParentCommentElement = oldElements
            .firstOrNull { it.id == commentId }
            ?: return
        // Found by id only, so the parent is expected to be a CommentElement.
        val parentCommentElement = oldParentCommentElement as CommentsScreenElement.CommentElement

        // The index is taken before the removals below; they only take out this parent's replies
        // and marker, which this class always places after the parent.
        val parentCommentElementIndex = oldElements.indexOf(parentCommentElement)
        val newElements = oldElements.toMutableList()

        val oldLoadNextReplies = newElements
            .find { it is CommentsScreenElement.LoadNextReplies && it.commentId == commentId }
        if (oldLoadNextReplies != null) {
            newElements.remove(oldLoadNextReplies)
        }

        val oldReplies = newElements
            .filter { it is CommentsScreenElement.CommentElement && it.comment.replyToId == commentId }
            .toMutableList()

        // merge
        val shadowCopy = oldReplies.map { it.id }

        // Existing replies leave the list and are added back in one block below the parent.
        newElements.removeAll(oldReplies)

        // Incoming replies with an id already loaded are skipped, so the loaded copy wins here,
        // unlike in mergeComments where the incoming element wins.
        list.forEach {
            if (shadowCopy.contains(it.id).not()) {
                oldReplies.add(it)
            }
        }

        response.nextPage?.let { nextPage ->
            oldReplies.add(
                CommentsScreenElement.LoadNextReplies(
                    response.nextPageCount,
                    nextPage,
                    commentId
                )
            )
        }

        // The load-next marker sorts among the replies by its own timestamp.
        oldReplies.sortBy { it.timestamp }

        // These fields are set on the parent element object itself, which the old and new lists
        // share.
        parentCommentElement.prevPageCount = response.previousPageCount
        parentCommentElement.prevPage = response.prevPage
        parentCommentElement.allRepliesLoaded = parentCommentElement.prevPage == null
        newElements.addAll(parentCommentElementIndex + 1, oldReplies)
        // Replies still to load, capped at one page of 10: with repliesCount 25 and 20 loaded it
        // is 5, with 10 loaded it is 15 and becomes 10.
        val nextPageCount = parentCommentElement.comment.commentMetadata.repliesCount - oldReplies.count { it is CommentsScreenElement.CommentElement }
        parentCommentElement.nextPageRepliesCount = if (nextPageCount < 10) nextPageCount else 10
        // The one-argument set leaves the top-level cursors in the manager unchanged.
        commentsManager.set(
            CommentsElementsResponse(newElements, highlightId = response.highlightId)
        )
    }

    /**
     * Wraps the post result (null when the Either holds an error) in a response that carries the
     * manager's current cursors and counts. The post and the first comments arrive in either
     * order, and mergeComments stores the response's cursors, so copying them keeps what the
     * comments emission set.
     */
    private fun Observable<Either<BasicError, WallPost>>.postToCommentsElementsResponse(): Observable<CommentsElementsResponse> =
        map { result ->
            val wallPost = result.either({ null }, { it })
            if (wallPost != null) {
                CommentsElementsResponse(
                    mutableListOf<CommentsScreenElement>(CommentsScreenElement.PostElement(wallPost)),
                    prevPage = commentsManager.previousPage,
                    nextPage = commentsManager.nextPage,
                    nextPageCount = commentsManager.nextPageCount,
                    previousPageCount = commentsManager.prevPageCount
                )
            } else {
                CommentsElementsResponse(
                    mutableListOf(),
                    prevPage = commentsManager.previousPage,
                    nextPage = commentsManager.nextPage,
                    nextPageCount = commentsManager.nextPageCount,
                    previousPageCount = commentsManager.prevPageCount
                )
            }
        }

    /**
     * Converts a replies page; its next link becomes prevPage and is requested once just to count
     * the older replies for previousPageCount.
     */
    private fun Single<CommentRepliesResponseDto>.repliesToCommentsElementsResponsePrevPage(): Single<CommentsElementsResponse> =
        flatMap { commentsReplies ->
            val oldNextPage = commentsReplies.meta.next
            commentsReplies
                .repliesToCommentsElementsResponse()
                .also { it.prevPage = oldNextPage }
                .let { entity ->
                    if (oldNextPage != null) {
                        commentsService.repliesNextPage(oldNextPage).map { previousPageResponse ->
                            entity.also { it.previousPageCount = previousPageResponse.replies.size }
                        }
                    } else Single.just(entity)
                }
        }

    /**
     * Converts a descending comments page: its next link becomes the previous cursor and is
     * counted ahead, while the forward cursor and count come from the manager so mergeComments
     * keeps them.
     */
    private fun Single<CommentsResponseDto>.toCommentsElementsResponsePrevPage(): Single<CommentsElementsResponse> =
        flatMap { commentsResponse ->
            commentsResponse.toCommentsElementsResponse()
                .also { entity ->
                    entity.prevPage = commentsResponse.meta?.next
                    entity.nextPage = commentsManager.nextPage
                    entity.nextPageCount = commentsManager.nextPageCount
                }
                .let { entity ->
                    val previousPage = commentsResponse.meta?.next
                    if (previousPage != null) {
                        commentsService.nextPage(previousPage)
                            .map { previousPageResponse ->
                                entity.also { it.previousPageCount = previousPageResponse.comments?.size ?: 0 }
                            }
                    } else Single.just(entity)
                }
        }

    /**
     * Converts a forward comments page: its next link becomes nextPage and is counted ahead, while
     * the previous cursor and count come from the manager.
     */
    private fun Single<CommentsResponseDto>.toCommentsElementsResponseNextPage(): Single<CommentsElementsResponse> =
        flatMap { commentsResponse ->
            val oldNextPage = commentsResponse.meta?.next
            commentsResponse
                .toCommentsElementsResponse()
                .also { entity ->
                    entity.nextPage = oldNextPage
                    entity.prevPage = commentsManager.previousPage
                    entity.previousPageCount = commentsManager.prevPageCount
                }
                .let { entity ->
                    if (oldNextPage != null) {
                        commentsService.nextPage(oldNextPage).map { nextPageResponse ->
                            entity.also { it.nextPageCount = nextPageResponse.comments?.size ?: 0 }
                        }
                    } else Single.just(entity)
                }
        }

    /**
     * A null DTO gives an empty response; otherwise the likes are set on the DTOs before
     * conversion so the converted comments carry them, and badges are set afterwards on the
     * converted comments.
     */
    private fun CommentRepliesResponseDto?.repliesToCommentsElementsResponse(): CommentsElementsResponse =
        this?.let {
            setLikeState(it.replies)

            val commentsResponse = commentsV2Converter.convertCommentsResponse(it)
            setBadges(commentsResponse.comments)

            val elements = commentsResponse.comments
                .map { comment -> CommentsScreenElement.CommentElement(comment) }
                .toMutableList()

            CommentsElementsResponse(elements)

        } ?: CommentsElementsResponse(mutableListOf())

    /**
     * Same steps as for replies; null comment lists and null entries are removed before the like
     * lookup.
     */
    private fun CommentsResponseDto?.toCommentsElementsResponse(): CommentsElementsResponse =
        this?.let {
            setLikeState((it.comments ?: listOf()).filterNotNull())

            val commentsResponse = commentsV2Converter.convertCommentsResponse(it)

            setBadges(commentsResponse.comments)

            val elements = commentsResponse.comments
                .map { comment -> CommentsScreenElement.CommentElement(comment) }
                .toMutableList()

            CommentsElementsResponse(elements)

        } ?: CommentsElementsResponse(mutableListOf())

    /**
     * Wraps the highlight's comments in a DTO with an empty pagination meta so the usual converter
     * can be reused; cursors, counts, highlight id and the reply parent are copied from the
     * highlight instead.
     */
    private fun Single<CommentHighlight>.toCommentsResponse(): Single<CommentsElementsResponse> {
        return map { commentsHighlight ->
            val commentsResponseDto = CommentsResponseDto(MetaPaginationDto2(), commentsHighlight.comments)
            setLikeState((commentsResponseDto.comments ?: listOf()).filterNotNull())
            val commentsResponse = commentsV2Converter.convertCommentsResponse(commentsResponseDto)
            setBadges(commentsResponse.comments)
            val elements = commentsResponse.comments
                .map { comment -> CommentsScreenElement.CommentElement(comment) }
                .toMutableList()
            CommentsElementsResponse(
                list = elements,
                nextPage = commentsHighlight.nextPage,
                prevPage = commentsHighlight.previousPage,
                nextPageCount = commentsHighlight.nextPageCount,
                previousPageCount = commentsHighlight.previousPageCount,
                highlightId = commentsHighlight.highlighttId,
                fetchRepliesFor = commentsHighlight.getRepliesId
            )
        }
    }

    /**
     * Collects the ids from buildLikesArray, asks for the caller's likes on them and sets liked on
     * each DTO, true only when its id is among the returned likeable ids; DTOs with a null id get
     * false.
     */
    internal fun setLikeState(dtos: List<CommentDto>) {
        val likes = commentsV2Converter.buildLikesArray(dtos)
        // A failed lookup is logged and swallowed, leaving the liked flags as they were, so
        // comments still load.
        try {
            if (likes.isNotEmpty()) {
                commentsService.getLikes("Comment", *likes.toLongArray())
                    .likes
                    .mapNotNull { revision -> revision.likeableId }
                    .toSet()
                    .let { ids ->
                        dtos.forEach { dto -> dto.liked = ids.contains(dto.id?.toLong()) }
                    }
            }
        } catch (e: Exception) {
            Timber.e(e, "Don't fail comments loading process if loading likes fails")
        }
    }

    /**
     * Fetches badges for all given comments in one request and writes them onto the comment
     * objects; comments missing from the response get an empty list. Any exception here reaches
     * the surrounding chain.
     */
    internal fun setBadges(comments: List<CommentV2>) {
        val commentIds = comments.map { it.id.toLong() }
        if (!commentIds.isEmpty()) {
            val ids = commentIds.toLongArray()
            val badges = commentsService.getBadges(*ids)
                .badges.map { it.commentId to it.badges }.toMap()

            comments.forEach { it.badges = badges[it.id].orEmpty() }
        }
    }

    /**
     * Holds the displayed list, the two pagination cursors with their lookahead counts, and the
     * subject that publishes the list.
     */
    class CommentsListManager {
        var data = CommentsElementsResponse(list = mutableListOf(), prevPage = null)
        var previousPage: String? = null
        var nextPage: String? = null
        /**
         * Number of items behind nextPage, shown on the load-next marker; zero when not counted.
         */
        var nextPageCount: Int = 0
        /**
         * Number of items behind previousPage, shown on the load-previous marker; zero when not
         * counted.
         */
        var prevPageCount: Int = 0

        val behaviorSubject: BehaviorSubject<CommentsElementsResponse> = BehaviorSubject.create()

        /**
         * Resets only the list, without emitting; cursors, counts and the subject keep their
         * values.
         */
        fun clear() {
            data = CommentsElementsResponse(list = mutableListOf(), prevPage = null)
        }

        /**
         * Replaces the list and emits it, leaving cursors and counts unchanged.
         */
        fun set(result: CommentsElementsResponse) {
            data = result
            behaviorSubject.onNext(result)
        }

        /**
         * Replaces the list, both cursors and both counts together, then emits; omitted counts
         * become zero.
         */
        fun set(result: CommentsElementsResponse, previousPage: String?, nextPage: String?, nextPageCount: Int = 0, prevPageCount: Int = 0) {
            data = result
            this.previousPage = previousPage
            this.nextPage = nextPage
            this.nextPageCount = nextPageCount
            this.prevPageCount = prevPageCount
            behaviorSubject.onNext(result)
        }
    }
}
