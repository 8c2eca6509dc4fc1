/*
 * Drives a comments screen for one post or article. At construction it subscribes to the comments
 * repository's element, loading-state and error streams, to the in-app event bus and to global
 * refresh events, and exposes the results as LiveData and Rx relays. The load methods and paging
 * callbacks start repository requests and keep their disposables. The list itself is rebuilt only
 * when commentsScreenElements emits (or selectComment re-posts it), with fresh view models for
 * every element. Bus events for new or edited comments are passed to the repository and held in
 * pendingEvent, so the next list emission can highlight them.
 */
package app.injection2

import app.core.data.SingleUseEvent as Event
import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import wall.WallWidgetVM as WallPostWidgetVM
import wall.bindPost
import app.feed2.WallPostPresenter as NetworkMessages
import app.comment.CommentVM
import app.comment.LoadMoreCommentsController
import app.comment.LoadMoreCommentsVM
import app.comment.LoadMoreRepliesController
import app.comment.LoadMoreRepliesVM
import app.comment.LoadMoreViewModel
import app.comment.RepliesCallback
import app.comment.RepliesMode
import actionbar.ActionBarSettings
import events.EventBus
import events.RefreshPostEvent
import timber.log.Timber
import haptics.HapticEngine
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.eventbus.DiscipleEventBus
import uk.co.valroro.disciple.core.kernel.eventbus.InAppEvent
import uk.co.valroro.disciple.core.kernel.messages.MessagePipe
import uk.co.valroro.disciple.core.kernel.trash.RequestTrash
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.comments.CommentsElementsResponse
import uk.co.valroro.disciple.core.repository.comments.CommentsRepositoryV2
import uk.co.valroro.disciple.core.repository.comments.CommentsScreenElement
import uk.co.valroro.disciple.core.repository.posts.PostsRepositoryV2
import uk.co.valroro.disciple.core.repository.posts.WallPost
import uk.co.valroro.disciple.core.repository.posts.cache.PostsV2Cache
import uk.co.valroro.feature.analytics.AnalyticsEventsFacade
import feed.FeedItem as CommentItem
import app.ui.window.toMutableLiveData
import app.injection2.UIReadyListData as CommentsListState
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import app.confirmation.ConfirmedEmailViewModel
import app.confirmation.ViewEvent

class CommentsViewModel(
    private val context: Application,
    private val analytics: AnalyticsEventsFacade,
    postCache: PostsV2Cache,
    private val haptics: HapticEngine,
    private val eventBus: DiscipleEventBus,
    private val postsRepository: PostsRepositoryV2,
    accountRepository: AccountRepository,
    private val commentsRepository: CommentsRepositoryV2,
    private val postId: Long,
    private val subscribed: Boolean,
    private val commentType: CommentSource,
    toolbarMode: String?,
    private val highlightCommentId: String?,
    private val repliesEnabled: Boolean,
    subscriptionVM: ConfirmedEmailViewModel
) : ViewModel(), MessagePipe, RequestTrash, CommentController {

    /**
     * Receives reply and author-click callbacks; while it is null those actions are dropped.
     */
    var listener: CommentActions? = null

    /**
     * Last NewComment or UpdateComment seen on the bus. The next list emission reads it to pick a
     * highlight and then clears it.
     */
    var pendingEvent: InAppEvent? = null

    /**
     * Shared with feedController and written by the error and upload paths, so every user-facing
     * text for this screen goes through one pipe.
     */
    private val message = MutableLiveData<MessagePipe.Message>()

    override fun getMessage() = message

    /**
     * Holds every subscription and request disposable started by this view model.
     */
    override val trash: CompositeDisposable = CompositeDisposable()

    /**
     * Emits ids of comments the UI should bring into focus: selected comments, edited comments and
     * new top-level comments.
     */
    val highlightRelay: PublishSubject<String> = PublishSubject.create()
    /**
     * Emits true when the comment button on the post header is clicked.
     */
    val showMoreRelay: PublishSubject<Boolean> = PublishSubject.create()
    val elements = MutableLiveData<CommentsListState>()

    /**
     * Recomputed on each elements change, wrapping that state's highlightId, which may be null.
     */
    val highlightIds: LiveData<Event<String?>> = elements.map { Event(it.highlightId) }

    val loadingState: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Set from the post's metadata, or to true for articles; isCommentable treats anything but
     * true as not commentable.
     */
    val commentable: MutableLiveData<Any> = MutableLiveData()
    /**
     * Starts with the title from toolbarMode; toPostItem replaces it with the post's page title
     * once the post loads.
     */
    val postLive: MutableLiveData<ActionBarSettings> =
        ActionBarSettings.createBackTitled(toolbarMode).toMutableLiveData()

    val subscriptionState: LiveData<ViewEvent> = subscriptionVM.events

    /**
     * Anonymous presenter that shares the message pipe; a comment click only signals
     * showMoreRelay, and comment requests are ignored because this screen already shows them.
     */
    val feedController: wall.WallFeedController = object : NetworkMessages(
        context,
        postsRepository,
        message,
        { this@CommentsViewModel },
        true,
        null,
        ""
    ) {

        override fun onCommentClicked(wallWidgetVM: WallPostWidgetVM) {
            showMoreRelay.onNext(true)
        }

        override fun onCommentsRequested(wallWidgetVM: WallPostWidgetVM) {}
    }

    /**
     * One widget instance, rebound every time a post element arrives; toCommentItem reads its
     * commentable flag, so the post must be bound before comments are mapped.
     */
    private val postWidget = WallPostWidgetVM(
        postId.toString(),
        false,
        haptics,
        feedController,
        context
    )

    val commentsWidget =
        CommentWidgetPresenter(
            context,
            postId,
            postCache,
            commentsRepository,
            accountRepository,
            subscriptionVM,
            this,
            this
        )

    /**
     * Paging callbacks only start repository requests; the resulting items come back through the
     * commentsScreenElements subscription.
     */
    private val previousPageWidget = object : RepliesCallback {

        override fun onRepliesRequested(previousCommentsWidgetVM: LoadMoreViewModel) {
            trash.add(commentsRepository.loadCommentsPreviousPage())
        }
    }

    private val nextPageWidget = object : LoadMoreCommentsController {

        override fun onLoadMoreComments(nextCommentsWidgetVM: LoadMoreCommentsVM) {
            trash.add(commentsRepository.loadCommentsNextPage())
        }
    }

    /**
     * Passes the widget's own comment id and next-page URL so the repository pages that comment's
     * replies.
     */
    private val nextRepliesWidget =
        object : LoadMoreRepliesController {

            override fun onLoadMoreReplies(nextRepliesWidgetVM: LoadMoreRepliesVM) {
                trash.add(
                    commentsRepository
                        .loadCommentRepliesNextPage(
                            nextRepliesWidgetVM.commentId,
                            nextRepliesWidgetVM.nextPageUrl
                        )
                )
            }
        }

    /**
     * Subscriptions start at construction, so they are live before the UI calls loadComments or
     * refresh.
     */
    init {
        observeRefreshPost()
        observeCommentsElements()
        observeLoadingState()
        observeErrors()
        observeEventBus()
        observeAssetUploads()
    }

    /**
     * Shows the loader first. With a stored page URL it pages from there; without one it loads the
     * comment's replies from the start.
     */
    override fun loadPreviousReplies(comment: CommentVM) {
        comment.setRepliesState(RepliesMode.LOADER)
        val request = if (comment.nextPageUrl != null) {
            commentsRepository.loadCommentRepliesPrevPage(comment.id, comment.nextPageUrl!!)
        } else {
            commentsRepository.loadCommentReplies(comment.id)
        }
        trash.add(request)
    }

    /**
     * Besides building the header item, this updates commentable and the toolbar title as side
     * effects.
     */
    private fun toPostItem(post: WallPost): CommentItem {
        postWidget.bindPost(context, post, true, true, true, true)
        commentable.value = post.metadata.commentable
        postLive.value = ActionBarSettings.createBackTitled(postWidget.getPageTitle())
        return CommentItem.HeaderItem(postWidget)
    }

    override fun onReply(parentId: String?, commentId: String, text: CharSequence?, mentions: List<Long>) {
        listener?.postComment(parentId, commentId, text, mentions)
    }

    override fun onCommentRemoved(comment: CommentVM) {
        commentsRepository.updateCommentRemoved(comment.id)
    }

    /**
     * Skips when the list holds more than one item or a load is running. For example, a list
     * holding only the header (size 1) still loads. A POST with a highlight id marks loading
     * immediately; the other branches rely on the repository's loadingState stream.
     */
    fun loadComments() {
        if ((elements.value?.items ?: emptyList()).size > 1) {
            return
        }
        if (loadingState.value == true) {
            return
        }
        // Articles are marked commentable right away, since no post metadata arrives to set it.
        when (commentType) {
            CommentSource.POST -> {
                if (highlightCommentId != null) {
                    loadingState.postValue(true)
                    trash.add(
                        commentsRepository.loadPostWithCommentsForSpecificComment(postId.toString(), highlightCommentId)
                    )
                } else {
                    trash.add(commentsRepository.loadPostWithComments(postId.toString(), false))
                }
            }
            CommentSource.ARTICLE -> {
                trash.add(commentsRepository.loadArticleComments(postId.toString()))
                commentable.value = true
            }
        }
    }

    // Re-emits a new comment as an update once its lazily uploaded attachments are stored.
    private fun observeAssetUploads() {
        val uploads = eventBus.event
            .flatMap { event ->
                if (event is InAppEvent.NewComment && event.hasLazyAttachments) {
                    val comment = event.comment
                    commentsRepository.onAssetUploaded(comment)
                        .map { uploaded -> InAppEvent.UpdateComment(comment.id, uploaded) }
                        .toObservable()
                } else {
                    Observable.empty<InAppEvent>()
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
        // The UpdateComment posted back onto the bus is handled by observeEventBus, which applies
        // it via updateCommentEdited. It does not re-enter this flatMap, because only NewComment
        // passes the filter.
        trash.add(
            uploads.subscribeBy(AssetUploadErrorLogger, {}, { event: InAppEvent ->
                eventBus.postEvent(event)
            })
        )
    }

    private fun observeEventBus() {
        val events = eventBus.event.observeOn(AndroidSchedulers.mainThread())
        trash.add(
            events.subscribeBy(EventBusErrorLogger, {}, { event: InAppEvent ->
                if (event is InAppEvent.NewComment) {
                    // pendingEvent is set for a NewComment whatever its post id, but the
                    // repository is updated only when the post id matches this screen's.
                    pendingEvent = event
                    // The Long post id is compared to the event's post id as a string.
                    if (postId.toString() == event.postId) {
                        if (event.hasLazyAttachments) {
                            message.value = MessagePipe.Message.TextMessage(
                                context.getString(R.string.comment_uploading_shortly)
                            )
                        }
                        // The added comment reaches the list through the repository's next
                        // elements emission.
                        commentsRepository.updateCommentAdded(event.comment)
                    }
                } else if (event is InAppEvent.UpdateComment) {
                    pendingEvent = event
                    commentsRepository.updateCommentEdited(event.comment)
                }
            })
        )
    }

    override fun isCommentable(): Boolean = commentable.value == true

    /**
     * Each response replaces the whole list; elements are mapped in order, so a post element is
     * bound before the comments after it read postWidget.
     */
    private fun observeCommentsElements() {
        val responses = commentsRepository.commentsScreenElements().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        trash.add(
            responses.subscribeBy(LoadingEventsErrorLogger, {}, { response: CommentsElementsResponse ->
                val items = response.list.map { element ->
                    when (element) {
                        is CommentsScreenElement.PostElement -> toPostItem(element.post)
                        is CommentsScreenElement.CommentElement -> {
                            val item = toCommentItem(element)
                            // toCommentItem always returns a CommentItem.CommentItem, so the cast
                            // holds for the comment whose id matches the response's highlight.
                            if (item.id == response.highlightId) {
                                (item as CommentItem.CommentItem).commentData.postLoaderEvent(true)
                            }
                            item
                        }
                        is CommentsScreenElement.LoadNextReplies -> {
                            val repliesVM = LoadMoreRepliesVM(
                                nextRepliesWidget,
                                element.elementsCount,
                                element.commentId,
                                element.nextPage
                            )
                            // Every emission builds new load-more view models, so each is reset to
                            // its idle state before display.
                            repliesVM.resetLoading()
                            CommentItem.NextRepliesItem(repliesVM)
                        }
                        is CommentsScreenElement.LoadNextElements -> {
                            val nextVM = LoadMoreCommentsVM(nextPageWidget, element.elementsCount)
                            nextVM.resetLoading()
                            CommentItem.NextCommentsItem(nextVM)
                        }
                        is CommentsScreenElement.LoadPreviousElements -> {
                            val previousVM = LoadMoreViewModel(previousPageWidget, element.elementsCount)
                            previousVM.resetLoading()
                            CommentItem.PreviousCommentsItem(previousVM)
                        }
                    }
                }
                // After posting the list, a pending new top-level comment (replyToId null) or an
                // edited comment is highlighted; new replies are not. pendingEvent is cleared
                // whether or not it was used.
                elements.postValue(CommentsListState(items, response.highlightId))
                val event = pendingEvent
                if (event != null) {
                    if (event is InAppEvent.NewComment) {
                        if (event.comment.replyToId == null) {
                            highlightRelay.onNext(event.comment.id)
                        }
                    } else if (event is InAppEvent.UpdateComment) {
                        highlightRelay.onNext(event.comment.id)
                    }
                }
                pendingEvent = null
            })
        )
    }

    private fun observeLoadingState() {
        val states = commentsRepository.loadingState().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        trash.add(
            states.subscribeBy(LoadingStateErrorLogger, {}, { loading: Boolean ->
                loadingState.postValue(loading)
            })
        )
    }

    /**
     * Any RefreshPostEvent in the app triggers a full reload of this screen, whatever post it
     * names.
     */
    private fun observeRefreshPost() {
        trash.add(
            EventBus.eventsOfType(RefreshPostEvent::class.java).subscribeBy(RefreshPostErrorLogger, {}, { _: RefreshPostEvent ->
                refresh()
            })
        )
    }

    private fun observeErrors() {
        val errors = commentsRepository.onError().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        trash.add(
            errors.subscribeBy(RepositoryErrorLogger, {}, { error: Throwable ->
                val text = error.message ?: context.getString(R.string.error_generic)
                message.value = MessagePipe.Message.TextMessage(text)
                Timber.e(error, "Comments received an error")
            })
        )
    }

    /**
     * Unlike loadComments, this ignores the list-size and loading guards and highlightCommentId.
     * It always marks loading first, and for posts it passes true where loadComments passes false.
     */
    fun refresh() {
        loadingState.postValue(true)
        val request = when (commentType) {
            CommentSource.POST -> commentsRepository.loadPostWithComments(postId.toString(), true)
            CommentSource.ARTICLE -> commentsRepository.loadArticleComments(postId.toString())
        }
        trash.add(request)
    }

    fun trackPostView() {
        analytics.postDetailView(postId.toString())
    }

    override fun onRefreshRequested() {
        refresh()
    }

    override fun selectComment(commentId: String?, selected: Boolean) {
        // With no list yet, selection is ignored.
        val items = elements.value?.items ?: return
        // Items are mutated in place and the same instances are re-posted. The new state's
        // highlight becomes commentId, so a null id clears the highlight and skips the relay.
        val updated = items.map { item ->
            if (item is CommentItem.CommentItem && commentId == item.commentData.id) {
                item.commentData.setVisible(selected)
            }
            item
        }
        elements.postValue(CommentsListState(updated, commentId))
        if (commentId != null) {
            highlightRelay.onNext(commentId)
        }
    }

    override fun currentPostId(): Long = postId

    /**
     * Worked example: 25 replies gives visibleReplies 10. A prevPageCount of 0 then becomes 10,
     * while a prevPageCount of 4 stays 4.
     */
    private fun toCommentItem(element: CommentsScreenElement.CommentElement): CommentItem {
        val comment = element.comment
        val repliesCount = comment.commentMetadata.repliesCount
        // At most 10 replies are shown before paging.
        val visibleReplies = if (repliesCount > 10) 10 else repliesCount
        val prevPage = element.prevPage
        val prevPageCount = if (element.prevPageCount != 0) element.prevPageCount else visibleReplies
        val allRepliesLoaded = element.allRepliesLoaded
        // Depth is 0 for top-level comments and 1 for any reply, so nested replies are shown one
        // level deep.
        val depth = if (comment.replyToId == null) 0 else 1
        // Replying requires both a commentable post and a subscribed user; commenting itself
        // follows only the post's flag.
        val canReply = postWidget.commentable && subscribed
        val commentVM = CommentVM(context, comment.id, haptics, false, commentsWidget)
        commentVM.bindComment(
            comment,
            prevPage,
            prevPageCount,
            allRepliesLoaded,
            depth,
            postWidget.commentable,
            canReply,
            repliesEnabled
        )
        return CommentItem.CommentItem(commentVM)
    }

    /**
     * Forwards the author click to the listener's uploadComment; nothing happens while no listener
     * is set.
     */
    override fun onAuthorClicked(commentId: String?, authorId: Long, createdAt: Long, author: String) {
        listener?.uploadComment(commentId, authorId, createdAt, author)
    }

    companion object
}
