package app.feed2

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.u_2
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
import ko.AvatarWidgetViewModel
import lo.ActionButtonWidget
import lo.ButtonData
import no.CommentMenu
import no.CommentMenuAction
import no.CommentMenuItem
import poll.PollViewModel
import qo.LinkViewModel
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

internal open class WallPostPresenter(
    application: Application,
    private val postsRepository: PostsRepositoryV2,
    private val message: u_2<MessagePipe.Message>,
    private val requestTrash: () -> RequestTrash,
    private val isPostDetail: Boolean,
    private val feedType: FeedType?,
    private val groupKey: String
) : WallFeedController {

    /**
     * NONE skips locking, so the first access must not race across threads; the lookup runs on
     * first use, not at construction.
     */
    private val dependencies by lazy(LazyThreadSafetyMode.NONE) {
        sd.a_2.a(application, WallPostDependencies::class.java)
    }

    private val toggleRelay = PublishSubject.K0<Pair<Long, Boolean>>()
    private val shareLinkRelay = PublishSubject.K0<Pair<WallWidgetVM, ShareLink>>()
    private val countRelay = PublishSubject.K0<Pair<String, Long>>()
    private val editRelay = PublishSubject.K0<EditPostData>()
    private val userIdRelay = PublishSubject.K0<Long>()
    private val hashTagRelay = PublishSubject.K0<String>()
    private val commentIdRelay = PublishSubject.K0<Long>()
    private val authorRelay = PublishSubject.K0<String>()
    private val linkRelay = PublishSubject.K0<ProfileRequest>()
    private val postRelay = PublishSubject.K0<WallPost>()

    private val imageLinkSubject = MutableEventLiveData<PostImageLink>()
    override val postImageLiveData: LiveData<PostImageLink> = imageLinkSubject

    private val buttonRelay = PublishSubject.K0<Triple<String, Boolean, ButtonData>>()
    private val imageGalleryRelay = PublishSubject.K0<Pair<ArrayList<String>, Int>>()
    private val gifUrlRelay = PublishSubject.K0<String>()
    private val videoRelay = PublishSubject.K0<VideoOpenData>()
    private val deletedRelay = PublishSubject.K0<String>()

    override val postIdStream: PublishSubject<Long> get() = commentIdRelay
    override val postStream: PublishSubject<WallPost> get() = postRelay
    override val groupNameStream: PublishSubject<String> get() = deletedRelay
    override val titleStream: PublishSubject<String> get() = gifUrlRelay
    override val shareLinkStream: PublishSubject<Pair<WallWidgetVM, ShareLink>> get() = shareLinkRelay
    override val reactionStream: PublishSubject<EditPostData> get() = editRelay
    override val textStream: PublishSubject<String> get() = authorRelay
    override val paywallStream: PublishSubject<Pair<ArrayList<String>, Int>> get() = imageGalleryRelay
    override val menuStream: PublishSubject<VideoOpenData> get() = videoRelay
    override val countStream: PublishSubject<Long> get() = userIdRelay
    override val commentCountStream: PublishSubject<Pair<String, Long>> get() = countRelay
    override val timeStream: PublishSubject<ProfileRequest> get() = linkRelay
    override val paywallPlanStream: PublishSubject<Triple<String, Boolean, ButtonData>> get() = buttonRelay
    /**
     * Carries the tapped hashtag from onHashTagClicked; each stream below returns the same relay
     * the presenter writes to.
     */
    override val errorStream: PublishSubject<String> get() = hashTagRelay
    override val statsStream: PublishSubject<Pair<Long, Boolean>> get() = toggleRelay

    /**
     * The post is cached before the id/value pair is emitted, so whatever reacts to statsStream
     * can already find it in postsCache. onRefreshRequested and onSocialClicked repeat this
     * exactly.
     */
    override fun refresh(wallWidgetVM: WallWidgetVM) {
        CommentOpenerPipe({ id, value ->
            dependencies.postsCache.put(wallWidgetVM.post)
            statsStream.d(id to value)
        }, message)
            .openComment(wallWidgetVM.id, wallWidgetVM.isHighlighted)
    }

    override fun onFocusChanged(wallWidgetVM: WallWidgetVM, isFocused: Boolean) {
        PostLikeHandler(
            requestTrash.invoke(), postsRepository, wallWidgetVM, message
        ).setLiked(wallWidgetVM.id, isFocused)
    }

    override fun onHashTagClicked(wallWidgetVM: WallWidgetVM, hashTag: String) {
        errorStream.d(hashTag)
    }

    private fun deletePost(postId: String, title: String) {
        val subscription = postsRepository.deletePost(postId, title)
            .subscribeOn(Schedulers.c())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.fromCallable { it.getOrThrow() } }
            .subscribeBy(onError = {
                message.m(MessagePipe.Message.ErrorMessage(BasicError(it)))
            }, onNext = {
                groupNameStream.d(postId)
            })

        // The subscription is tied to the RequestTrash handed out by this call.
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
        // An empty url counts as no link and falls through to the media list.
        if (!tappedImage.url.isNullOrEmpty()) {
            imageLinkSubject.post(tappedImage)
        } else {
            val justImages = allImages.filter { it.type == PostMediaType.IMAGE }
            val imageUrls = justImages.map { it.url }
            val gifs = allImages.filter { it.type == PostMediaType.GIF }
            val videos = allImages.filter { it.type == PostMediaType.VIDEO }

            // Only one kind is opened. For [GIF a, IMAGE b, VIDEO c], only [b] is sent with
            // tintColor. With no images, gif a's url is sent instead.
            if (imageUrls.isNotEmpty()) {
                paywallStream.d(ArrayList(imageUrls) to tintColor)
            } else if (gifs.isNotEmpty()) {
                titleStream.d(gifs[0].url)
            } else if (videos.isNotEmpty()) {
                // Only the first video is used; later ones are ignored.
                val media = videos[0]
                menuStream.d(VideoOpenData(postId, media.id, shouldPlay))
            }
        }
    }

    override fun bindButtonWidget(avatarWidgetVm: AvatarWidgetViewModel) {
        // A null userId emits nothing.
        avatarWidgetVm.userId?.let { countStream.d(it.toLong()) }
    }

    override fun onCommentClicked(wallWidgetVM: WallWidgetVM) {
        // Nothing is emitted when likeCount is null or zero.
        wallWidgetVM.socialVM.likeCount?.let { if (it > 0L) commentCountStream.d(wallWidgetVM.id to it) }
    }

    override fun onLikeClicked(wallWidgetVM: WallWidgetVM) {
        val socialVM = wallWidgetVM.socialVM
        PostSharePipe(
            wallWidgetVM.application,
            requestTrash.invoke(),
            postsRepository,
            socialVM,
            message
        ).requestShareLink(wallWidgetVM.id) {
            shareLinkStream.d(wallWidgetVM to it)
        }
    }

    override fun onVideoSeek(wallWidgetVM: WallWidgetVM, timeMillis: Long) {
        postIdStream.d(timeMillis)
    }

    override fun onRefreshRequested(wallWidgetVM: WallWidgetVM) {
        CommentOpenerPipe({ id, value ->
            dependencies.postsCache.put(wallWidgetVM.post)
            statsStream.d(id to value)
        }, message)
            .openComment(wallWidgetVM.id, wallWidgetVM.isHighlighted)
    }

    override fun onAuthorBound(wallWidgetVM: WallWidgetVM, author: AuthorViewModel) {
        countStream.d(wallWidgetVM.authorVM.authorId.toLong())
    }

    override fun onMenuShown(wallWidgetVM: WallWidgetVM, dotMenuWidgetVM: CommentMenu) {
        PostOptionsPipe(
            wallWidgetVM.application,
            requestTrash.invoke(),
            dependencies.accountRepository,
            postsRepository,
            dotMenuWidgetVM,
            message
        ).showPostMenu(wallWidgetVM.id, wallWidgetVM.authorVM.author.value?.name)
    }

    override fun onImageClicked(
        wallWidgetVM: WallWidgetVM,
        allImages: List<PostMedia>,
        postImageLink: PostImageLink,
        tintColor: Int
    ) {
        // Wrapped in a lambda so the subscription dialog can run it later instead of it running
        // now.
        val openMedia: () -> Unit = {
            dispatchMedia(
                wallWidgetVM.id, wallWidgetVM.socialVM.isLiked, allImages, postImageLink, tintColor
            )
        }
        // Without a confirmed email the media is never opened; only the confirmation request is
        // made.
        if (dependencies.subscriptionGate.isEmailConfirmed()) {
            // With no post loaded, nothing happens: no dialog and no media.
            val post = wallWidgetVM.post ?: return
            // Subscriber-only media is opened only after the subscription dialog
            if (post.subscriberOnly) {
                dependencies.subscriptionGate.postEvent(
                    ViewEvent.SubscriptionDialog(post.requiredPlans, openMedia)
                )
            } else {
                openMedia()
            }
        } else {
            dependencies.subscriptionGate.requestEmailConfirmation()
        }
    }

    override fun onLinkClicked(wallWidgetVM: WallWidgetVM, linkWidgetVM: LinkViewModel) {
        // A link without a url emits nothing and logs no analytics.
        linkWidgetVM.link.value?.url?.let { link ->
            if (isPostDetail) {
                dependencies.analytics.postDetailActionButton(wallWidgetVM.id)
            } else if (!isPostDetail && groupKey.isNotEmpty()) {
                dependencies.analytics.postFeedActionButton(wallWidgetVM.id, feedType ?: FeedType.group, groupKey)
            }

            timeStream.d(ProfileRequest(wallWidgetVM.id, link, wallWidgetVM.isInteractive))

        }
    }

    override fun onAuthorClicked(wallWidgetVM: WallWidgetVM, author: AuthorViewModel) {
        wallWidgetVM.pageTitle?.let { textStream.d(it) }
    }

    override fun onSocialClicked(wallWidgetVM: WallWidgetVM) {
        CommentOpenerPipe({ id, value ->
            dependencies.postsCache.put(wallWidgetVM.post)
            statsStream.d(id to value)
        }, message)
            .openComment(wallWidgetVM.id, wallWidgetVM.isHighlighted)
    }

    override fun onButtonClicked(wallWidgetVM: WallWidgetVM, buttonWidgetVM: ActionButtonWidget) {
        // With no buttonData, neither analytics nor the stream is triggered. The analytics rules
        // match onLinkClicked.
        buttonWidgetVM.buttonData.value?.let { paywall ->
            if (isPostDetail) {
                dependencies.analytics.postDetailActionButton(wallWidgetVM.id)
            } else if (!isPostDetail && groupKey.isNotEmpty()) {
                dependencies.analytics.postFeedActionButton(wallWidgetVM.id, feedType ?: FeedType.group, groupKey)
            }
            paywallPlanStream.d(Triple(wallWidgetVM.id, wallWidgetVM.isInteractive, paywall))
        }
    }

    override fun onCommentsRequested(wallWidgetVM: WallWidgetVM) {
        wallWidgetVM.post?.let { postStream.d(it)}
    }

    override fun onVoted(wallWidgetVM: WallWidgetVM, pollWidgetVM: PollViewModel, voteId: Long) {
        // Stream errors go to message. The poll is updated and PollVotedEvent posted only inside
        // the onSuccess block, after the vote result is applied.
        requestTrash.invoke().addToTrash(postsRepository.voteOnPoll(voteId)
            .subscribeOn(Schedulers.c())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                it.onSuccess(message) { pollVoteResponseDto ->
                    pollWidgetVM.applyVoteResult(pollVoteResponseDto)
                    EventBus.instance.post(PollVotedEvent(wallWidgetVM.id))
                }
            }, { error ->
                message.onError(error)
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
        when (item.action) {
            CommentMenuAction.REPORT_COMMENT, CommentMenuAction.REPORT_POST -> ReportPostPipe(
                activity,
                postsRepository,
                message
            ).showReportDialog(wallWidgetVM.id)
                .also { requestTrash.invoke().addToTrash(it) }

            CommentMenuAction.BLOCK_POST_NOTIFICATIONS -> PostNotificationPipe(
                activity,
                requestTrash.invoke(),
                postsRepository,
                message
            ).updatePostNotificationBlock(
                wallWidgetVM.id, postNotificationBlock
            )

            // A null pageTitle is passed as an empty title.
            CommentMenuAction.DELETE_COMMENT, CommentMenuAction.DELETE_POST -> deletePost(
                wallWidgetVM.id, wallWidgetVM.pageTitle ?: ""
            )

            CommentMenuAction.EDIT_COMMENT, CommentMenuAction.EDIT_POST -> {
                // The post is cached before reactionStream fires, as in the comment opener.
                dependencies.postsCache.put(wallWidgetVM.post)
                reactionStream.d(
                    EditPostData(
                        wallWidgetVM.id,
                        wallWidgetVM.pageTitle ?: groupKey,
                        wallWidgetVM.paragraphVM.text ?: "",
                        wallWidgetVM.paragraphVM.mentions,
                        anchor,
                        wallWidgetVM.postLiveData.value?.scheduledAt
                    )
                )
            }
        }
    }

    /**
     * Resolved lazily from the application by the dependencies property above.
     */
    interface WallPostDependencies {
        val accountRepository: AccountRepository
        val subscriptionGate: ConfirmedEmailViewModel
        val postsCache: PostsV2Cache
        val analytics: AnalyticsEventsFacade
    }

}
