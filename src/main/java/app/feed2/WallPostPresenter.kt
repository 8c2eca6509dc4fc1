/*
 * Turns actions on a wall post widget into outputs for the screen that owns it. Most handlers push
 * a value into one of the ActionRelay streams exposed by the WallFeedController getters. Others
 * build a short-lived pipe or handler (comment opener, like, share, options, report,
 * notifications) from the shared repository and the message LiveData, then hand it the post id.
 * Delete and poll-vote requests run on the io scheduler, are observed on the main thread, and are
 * added to the RequestTrash from requestTrash. Failures reach the UI as messages on the message
 * LiveData.
 */
package app.feed2

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import app.confirmation.ConfirmedEmailViewModel
import app.confirmation.ViewEvent
import app.core.data.MutableEventLiveData
import app.posts.CommentOpenerPipe
import app.posts.PostNotificationPipe
import app.posts.PostOptionsPipe
import app.posts.PostSharePipe
import app.posts.ReportPostPipe
import app.postlike.PostLikeHandler
import app.wall.model.EditPostData
import app.wall.model.VideoOpenData
import author.AuthorViewModel
import events.EventBus
import events.PollVotedEvent
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.PublishSubject
import io.reactivex.android.schedulers.AndroidSchedulers
import avatar.AvatarWidgetViewModel
import button.ButtonWidgetVM
import button.ButtonData
import menu.CommentMenu
import menu.CommentMenuAction
import menu.CommentMenuItem
import poll.PollViewModel
import link.LinkViewModel
import profile.ProfileRequest
import relay.ActionRelay
import injection.ServiceLocator
import uk.co.valroro.disciple.core.kernel.getOrThrow
import uk.co.valroro.disciple.core.kernel.messages.MessagePipe
import uk.co.valroro.disciple.core.kernel.messages.onError
import uk.co.valroro.disciple.core.kernel.messages.onSuccess
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.trash.RequestTrash
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.posts.PostImageLink
import uk.co.valroro.disciple.core.repository.posts.PostMedia
import uk.co.valroro.disciple.core.repository.posts.PostMediaType
import uk.co.valroro.disciple.core.repository.posts.PostsRepositoryV2
import uk.co.valroro.disciple.core.repository.posts.WallPost
import uk.co.valroro.disciple.core.repository.posts.cache.PostsV2Cache
import uk.co.valroro.disciple.core.repository.posts.model.entity.ShareLink
import uk.co.valroro.feature.analytics.AnalyticsEventsFacade
import uk.co.valroro.feature.analytics.FeedType
import wall.WallFeedController
import wall.WallWidgetVM
import androidx.lifecycle.MutableLiveData

/**
 * isPostDetail, feedType and groupKey only decide which analytics call link and button clicks
 * make, and the title fallback when editing. requestTrash is a factory that is invoked again at
 * every use site, so each request is attached to whatever RequestTrash it returns at that moment.
 */
internal open class WallPostPresenter(
    application: Application,
    private val postsRepository: PostsRepositoryV2,
    private val message: MutableLiveData<MessagePipe.Message>,
    private val requestTrash: () -> RequestTrash,
    private val isPostDetail: Boolean,
    private val feedType: FeedType?,
    private val groupKey: String
) : WallFeedController {

    /**
     * LazyThreadSafetyMode.NONE does no locking, so this assumes access from one thread. The
     * ServiceLocator lookup runs once, inside the first handler that reads dependencies.
     */
    private val dependencies by lazy(LazyThreadSafetyMode.NONE) {
        ServiceLocator.get(application, WallPostDependencies::class.java)
    }

    /**
     * Each of the 15 relays is returned by exactly one getter below. Callers subscribe through the
     * getter names, so the field name can differ from the stream name; for example, toggleRelay is
     * read via getStatsStream.
     */
    private val toggleRelay = ActionRelay.create<Pair<Long, Boolean>>()
    private val shareLinkRelay = ActionRelay.create<Pair<WallWidgetVM, ShareLink>>()
    private val countRelay = ActionRelay.create<Pair<String, Long>>()
    private val editRelay = ActionRelay.create<EditPostData>()
    private val userIdRelay = ActionRelay.create<Long>()
    private val hashTagRelay = ActionRelay.create<String>()
    private val commentIdRelay = ActionRelay.create<Long>()
    private val authorRelay = ActionRelay.create<String>()
    private val linkRelay = ActionRelay.create<ProfileRequest>()
    private val postRelay = ActionRelay.create<WallPost>()

    /**
     * Unlike the relays, this is LiveData written with postValue. It is set only by dispatchMedia,
     * when the tapped link has a non-empty url.
     */
    private val imageLinkSubject = MutableEventLiveData<PostImageLink>()
    override fun getPostImageLiveData(): LiveData<PostImageLink> = imageLinkSubject

    private val buttonRelay = ActionRelay.create<Triple<String, Boolean, ButtonData>>()
    private val imageGalleryRelay = ActionRelay.create<Pair<ArrayList<String>, Int>>()
    private val gifUrlRelay = ActionRelay.create<String>()
    private val videoRelay = ActionRelay.create<VideoOpenData>()
    private val deletedRelay = ActionRelay.create<String>()

    /**
     * Carries the timeMillis values emitted by onVideoSeek.
     */
    override fun getPostIdStream(): ActionRelay<Long> = commentIdRelay
    override fun getPostStream(): ActionRelay<WallPost> = postRelay
    /**
     * Receives a post id only after deletePost's request succeeds.
     */
    override fun getGroupNameStream(): ActionRelay<String> = deletedRelay
    /**
     * Receives the url of the first gif when a post has no images.
     */
    override fun getTitleStream(): ActionRelay<String> = gifUrlRelay
    override fun getShareLinkStream(): ActionRelay<Pair<WallWidgetVM, ShareLink>> = shareLinkRelay
    override fun getReactionStream(): ActionRelay<EditPostData> = editRelay
    override fun getTextStream(): ActionRelay<String> = authorRelay
    /**
     * Receives every image url of a post, paired with the tint color passed to onImageClicked.
     */
    override fun getPaywallStream(): ActionRelay<Pair<ArrayList<String>, Int>> = imageGalleryRelay
    override fun getMenuStream(): ActionRelay<VideoOpenData> = videoRelay
    /**
     * Fed by both bindButtonWidget and onAuthorBound.
     */
    override fun getCountStream(): ActionRelay<Long> = userIdRelay
    override fun getCommentCountStream(): ActionRelay<Pair<String, Long>> = countRelay
    override fun getTimeStream(): ActionRelay<ProfileRequest> = linkRelay
    override fun getPaywallPlanStream(): ActionRelay<Triple<String, Boolean, ButtonData>> = buttonRelay
    override fun getErrorStream(): ActionRelay<String> = hashTagRelay
    /**
     * Receives the (id, value) pairs passed to every CommentOpenerPipe callback in this class.
     */
    override fun getStatsStream(): ActionRelay<Pair<Long, Boolean>> = toggleRelay

    /**
     * Builds a fresh CommentOpenerPipe on each call. Its callback writes the widget's current post
     * to postsCache before emitting (id, value) on getStatsStream, so the cache is updated ahead
     * of any subscriber. onRefreshRequested and onSocialClicked run this same sequence.
     */
    override fun refresh(wallWidgetVM: WallWidgetVM) {
        CommentOpenerPipe({ id, value ->
            dependencies.postsCache.put(wallWidgetVM.getPost())
            getStatsStream().accept(id to value)
        }, message)
            .openComment(wallWidgetVM.id, wallWidgetVM.isHighlighted())
    }

    /**
     * A new PostLikeHandler is built per call, bound to this widget and the current RequestTrash.
     * isFocused is passed through as the second argument of execute.
     */
    override fun onFocusChanged(wallWidgetVM: WallWidgetVM, isFocused: Boolean) {
        PostLikeHandler(
            requestTrash.invoke(), postsRepository, wallWidgetVM, message
        ).execute(wallWidgetVM.id, isFocused)
    }

    override fun onHashTagClicked(wallWidgetVM: WallWidgetVM, hashTag: String) {
        getErrorStream().accept(hashTag)
    }

    private fun deletePost(postId: String, title: String) {
        // The flatMap runs getOrThrow inside fromCallable, so a failed result becomes onError
        // rather than onNext. Errors are posted as a BasicError message. Each successful emission
        // sends postId on getGroupNameStream.
        val subscription = postsRepository.deletePost(postId, title)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.fromCallable { it.getOrThrow() } }
            .subscribeBy(onError = {
                message.postValue(MessagePipe.Message.ErrorMessage(BasicError(it)))
            }, onNext = {
                getGroupNameStream().accept(postId)
            })

        // Ties the subscription's lifetime to the trash of the RequestTrash returned at this
        // point.
        subscription.addTo(requestTrash.invoke().trash)
    }

    // A tapped link is opened directly; otherwise the images, else the first gif, else the first video.
    private fun dispatchMedia(
        postId: String,
        shouldPlay: Boolean,
        allImages: List<PostMedia>,
        tappedImage: PostImageLink,
        tintColor: Int
    ) {
        // A null or empty url falls through to the list-based choice.
        if (!tappedImage.url.isNullOrEmpty()) {
            imageLinkSubject.postValue(tappedImage)
        } else {
            // Example: allImages = [GIF g1, IMAGE i1, VIDEO v1] gives imageUrls = [i1.url], so
            // only the gallery is emitted. [GIF g1, GIF g2, VIDEO v1] sends g1's url to
            // getTitleStream. A list with none of the three types emits nothing.
            val justImages = allImages.filter { it.type == PostMediaType.IMAGE }
            val imageUrls = justImages.map { it.url }
            val gifs = allImages.filter { it.type == PostMediaType.GIF }
            val videos = allImages.filter { it.type == PostMediaType.VIDEO }

            if (imageUrls.isNotEmpty()) {
                getPaywallStream().accept(ArrayList(imageUrls) to tintColor)
            } else if (gifs.isNotEmpty()) {
                getTitleStream().accept(gifs[0].url)
            } else if (videos.isNotEmpty()) {
                val media = videos[0]
                // shouldPlay comes from the caller; onImageClicked passes the social view model's
                // isLiked.
                getMenuStream().accept(VideoOpenData(postId, media.id, shouldPlay))
            }
        }
    }

    override fun bindButtonWidget(avatarWidgetVm: AvatarWidgetViewModel) {
        avatarWidgetVm.userId?.let { getCountStream().accept(it.toLong()) }
    }

    override fun onCommentClicked(wallWidgetVM: WallWidgetVM) {
        // Emits only when likeCount is non-null and positive. A count of 5 sends (id, 5); a count
        // of 0 or null sends nothing.
        wallWidgetVM.getSocialVM().likeCount?.let { if (it > 0L) getCommentCountStream().accept(wallWidgetVM.id to it) }
    }

    override fun onLikeClicked(wallWidgetVM: WallWidgetVM) {
        val socialVM = wallWidgetVM.getSocialVM()
        // A new PostSharePipe requests the share link. Its callback pairs the resulting ShareLink
        // with this widget on getShareLinkStream.
        PostSharePipe(
            wallWidgetVM.getApplication(),
            requestTrash.invoke(),
            postsRepository,
            socialVM,
            message
        ).requestShareLink(wallWidgetVM.id) {
            getShareLinkStream().accept(wallWidgetVM to it)
        }
    }

    override fun onVideoSeek(wallWidgetVM: WallWidgetVM, timeMillis: Long) {
        // wallWidgetVM is not read; only the seek time is emitted.
        getPostIdStream().accept(timeMillis)
    }

    override fun onRefreshRequested(wallWidgetVM: WallWidgetVM) {
        CommentOpenerPipe({ id, value ->
            dependencies.postsCache.put(wallWidgetVM.getPost())
            getStatsStream().accept(id to value)
        }, message)
            .openComment(wallWidgetVM.id, wallWidgetVM.isHighlighted())
    }

    override fun onAuthorBound(wallWidgetVM: WallWidgetVM, author: AuthorViewModel) {
        // The author argument is not read; the id comes from the widget's own author view model.
        getCountStream().accept(wallWidgetVM.getAuthorVM().authorId.toLong())
    }

    override fun onMenuShown(wallWidgetVM: WallWidgetVM, dotMenuWidgetVM: CommentMenu) {
        PostOptionsPipe(
            wallWidgetVM.getApplication(),
            requestTrash.invoke(),
            dependencies.accountRepository,
            postsRepository,
            dotMenuWidgetVM,
            message
        ).showPostMenu(wallWidgetVM.id, wallWidgetVM.getAuthorVM().authorLiveData.value?.name)
    }

    override fun onImageClicked(
        wallWidgetVM: WallWidgetVM,
        allImages: List<PostMedia>,
        postImageLink: PostImageLink,
        tintColor: Int
    ) {
        // Wrapping the call in a closure lets it run at once, or later as the subscription
        // dialog's callback.
        val openMedia: () -> Unit = {
            dispatchMedia(
                wallWidgetVM.id, wallWidgetVM.getSocialVM().isLiked, allImages, postImageLink, tintColor
            )
        }
        // Email confirmation is checked first. If it is unconfirmed, only postEmptyEvent fires and
        // no media opens, whatever the post's type.
        if (dependencies.subscriptionGate.isEmailConfirmed()) {
            // With no post loaded, the click is dropped silently.
            val post = wallWidgetVM.getPost() ?: return
            // Subscriber-only media is opened only after the subscription dialog
            if (post.subscriberOnly) {
                dependencies.subscriptionGate.postEvent(
                    ViewEvent.SubscriptionDialog(post.requiredPlans, openMedia)
                )
            } else {
                openMedia()
            }
        } else {
            dependencies.subscriptionGate.postEmptyEvent()
        }
    }

    override fun onLinkClicked(wallWidgetVM: WallWidgetVM, linkWidgetVM: LinkViewModel) {
        // Nothing happens unless the link has a url. In detail view the detail analytics call
        // fires. In a feed with a non-empty groupKey the feed call fires, with feedType defaulting
        // to FeedType.group. In a feed with an empty groupKey no analytics fire, but the request
        // is still emitted.
        linkWidgetVM.link.value?.url?.let { link ->
            if (isPostDetail) {
                dependencies.analytics.postDetailActionButton(wallWidgetVM.id)
            } else if (!isPostDetail && groupKey.isNotEmpty()) {
                dependencies.analytics.postFeedActionButton(wallWidgetVM.id, feedType ?: FeedType.group, groupKey)
            }

            getTimeStream().accept(ProfileRequest(wallWidgetVM.id, link, wallWidgetVM.isInteractive()))

        }
    }

    override fun onAuthorClicked(wallWidgetVM: WallWidgetVM, author: AuthorViewModel) {
        // The author argument is not read; the page title is emitted only when non-null.
        wallWidgetVM.getPageTitle()?.let { getTextStream().accept(it) }
    }

    override fun onSocialClicked(wallWidgetVM: WallWidgetVM) {
        CommentOpenerPipe({ id, value ->
            dependencies.postsCache.put(wallWidgetVM.getPost())
            getStatsStream().accept(id to value)
        }, message)
            .openComment(wallWidgetVM.id, wallWidgetVM.isHighlighted())
    }

    override fun onButtonClicked(wallWidgetVM: WallWidgetVM, buttonWidgetVM: ButtonWidgetVM) {
        // Runs only when the button has data, and applies the same analytics rule as onLinkClicked
        // before emitting.
        buttonWidgetVM.data.value?.let { paywall ->
            if (isPostDetail) {
                dependencies.analytics.postDetailActionButton(wallWidgetVM.id)
            } else if (!isPostDetail && groupKey.isNotEmpty()) {
                dependencies.analytics.postFeedActionButton(wallWidgetVM.id, feedType ?: FeedType.group, groupKey)
            }
            getPaywallPlanStream().accept(Triple(wallWidgetVM.id, wallWidgetVM.isInteractive(), paywall))
        }
    }

    override fun onCommentsRequested(wallWidgetVM: WallWidgetVM) {
        // No post loaded means nothing is emitted.
        wallWidgetVM.getPost()?.let { getPostStream().accept(it)}
    }

    override fun onPollVoted(wallWidgetVM: WallWidgetVM, pollWidgetVM: PollViewModel, voteId: Long) {
        requestTrash.invoke().addToTrash(postsRepository.voteOnPoll(voteId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The poll widget is updated before PollVotedEvent is posted. Errors raised by the
                // stream itself are handed to onError with the message LiveData.
                it.onSuccess(message) { pollVoteResponseDto ->
                    pollWidgetVM.applyVoteResult(pollVoteResponseDto)
                    EventBus.post(PollVotedEvent(wallWidgetVM.id))
                }
            }, { error ->
                onError(message, error)
            }))
    }

    override fun showMenu(
        activity: FragmentActivity,
        wallWidgetVM: WallWidgetVM,
        dotMenuWidgetVM: CommentMenu,
        item: CommentMenuItem,
        postNotificationBlock: Boolean?,
        anchor: IntArray
    ) {
        // Comment and post variants of each action share one branch. Any action not matched here
        // has no effect.
        when (item.action) {
            // The result of showReportDialog is added to the current RequestTrash.
            CommentMenuAction.REPORT_COMMENT, CommentMenuAction.REPORT_POST -> ReportPostPipe(
                activity,
                postsRepository,
                message
            ).showReportDialog(wallWidgetVM.id)
                .also { requestTrash.invoke().addToTrash(it) }

            // postNotificationBlock is passed on unchanged, null included.
            CommentMenuAction.BLOCK_POST_NOTIFICATIONS -> PostNotificationPipe(
                activity,
                requestTrash.invoke(),
                postsRepository,
                message
            ).updatePostNotificationBlock(
                wallWidgetVM.id, postNotificationBlock
            )

            CommentMenuAction.DELETE_COMMENT, CommentMenuAction.DELETE_POST -> deletePost(
                wallWidgetVM.id, wallWidgetVM.getPageTitle() ?: ""
            )

            CommentMenuAction.EDIT_COMMENT, CommentMenuAction.EDIT_POST -> {
                // As with the comment opener, the post is cached before the edit data is emitted.
                // The title falls back to groupKey, the text to an empty string, and the mention
                // list to empty when the post or its paragraph is missing.
                dependencies.postsCache.put(wallWidgetVM.getPost())
                getReactionStream().accept(
                    EditPostData(
                        wallWidgetVM.id,
                        wallWidgetVM.getPageTitle() ?: groupKey,
                        wallWidgetVM.getParagraphVM().getText() ?: "",
                        wallWidgetVM.getPost()?.paragraph?.mentions.orEmpty().map { it.userId },
                        anchor,
                        wallWidgetVM.getPostLiveData().value?.scheduledAt
                    )
                )
            }
        }
    }

    /**
     * Resolved through the ServiceLocator by the lazy dependencies property. accountRepository is
     * read by onMenuShown, subscriptionGate by onImageClicked, postsCache by the comment-opener
     * callbacks and edit, and analytics by link and button clicks.
     */
    interface WallPostDependencies {
        val accountRepository: AccountRepository
        val subscriptionGate: ConfirmedEmailViewModel
        val postsCache: PostsV2Cache
        val analytics: AnalyticsEventsFacade
    }

}
