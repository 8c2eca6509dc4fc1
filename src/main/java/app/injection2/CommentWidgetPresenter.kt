/*
 * Turns user actions on comment widgets for one post into events on its public subjects, calls on
 * the controller, or repository requests. Menu choices open report, edit or delete flows. Like
 * toggles call the repository and update the comment state on the main thread. Reply taps are
 * gated first on email confirmation and then on the cached post's subscriber-only flag. Every
 * request started here goes into one CompositeDisposable, which onDetach clears so work still
 * running when the widget detaches is disposed.
 */
package app.injection2

import android.app.Application
import androidx.fragment.app.FragmentActivity
import app.comment.CommentActions
import app.comment.CommentVM
import menu.CommentMenu
import menu.CommentMenuAction
import menu.CommentMenuItem
import app.confirmation.ConfirmedEmailViewModel
import app.confirmation.ViewEvent
import app.dialog.AlertDialogs
import app.link.CommentLinkViewModel
import profile.ProfileRequest
import app.comments.CommentOptionsDialog
import app.comments.DeleteCommentTask
import app.comments.ReportCommentTask
import app.wall.model.VideoOpenData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.PublishSubject
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.messages.MessagePipe
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.comments.CommentsRepositoryV2
import uk.co.valroro.disciple.core.repository.comments.ReportCommentRequest
import uk.co.valroro.disciple.core.repository.posts.PostMedia
import uk.co.valroro.disciple.core.repository.posts.PostMediaType
import uk.co.valroro.disciple.core.repository.posts.WallPost
import uk.co.valroro.disciple.core.repository.posts.cache.PostsV2Cache

class CommentWidgetPresenter(
    private val application: Application,
    private val postId: Long,
    private val postsV2Cache: PostsV2Cache,
    private val commentsRepositoryV2: CommentsRepositoryV2,
    private val accountRepository: AccountRepository,
    private val subscriptionVM: ConfirmedEmailViewModel,
    private val messagePipe: MessagePipe,
    private val controllerInterface: CommentController
): CommentActions {
    /**
     * Holds every request this presenter starts; onDetach clears it.
     */
    private val disposables = CompositeDisposable()

    /**
     * These subjects carry navigation requests out to subscribers; a PublishSubject only delivers
     * to observers already subscribed when an event is emitted, so earlier events are not
     * replayed.
     */
    val profileSubject: PublishSubject<ProfileRequest> = PublishSubject.create()
    val imageGallerySubject: PublishSubject<Pair<ArrayList<String>, Int>> = PublishSubject.create()
    val gifSubject: PublishSubject<String> = PublishSubject.create()
    val videoSubject: PublishSubject<VideoOpenData> = PublishSubject.create()
    val userIdSubject: PublishSubject<Long> = PublishSubject.create()
    val hashTagSubject: PublishSubject<String> = PublishSubject.create()
    val userClickSubject: PublishSubject<Long> = PublishSubject.create()

    override fun onHashTagClick(hashTag: String) {
        hashTagSubject.onNext(hashTag)
    }

    override fun onUserIdClick(userId: Long) {
        userIdSubject.onNext(userId)
    }

    /**
     * The options dialog needs the comment's current state, so nothing is shown while the state
     * LiveData holds no value.
     */
    override fun onMenuCreated(commentWidgetVM: CommentVM, menu: CommentMenu) {
      commentWidgetVM.stateLiveData.value?.let {
          CommentOptionsDialog(application, accountRepository, menu, messagePipe.getMessage())
                  .showOptions(it)
      }
    }

    /**
     * Comment and post variants of each action share one branch; any other action falls through to
     * the else branch and does nothing.
     */
    override fun onItemMenuClick(activity: FragmentActivity, commentWidgetVM: CommentVM, menu: CommentMenu, item: CommentMenuItem, actionXorY: Boolean?, anchor: IntArray) {
        when (item.action) {
            CommentMenuAction.REPORT_COMMENT,
            CommentMenuAction.REPORT_POST -> {
                AlertDialogs.showTextInputDialog(activity,
                        activity.resources.getString(R.string.report_comment_title),
                        activity.resources.getString(R.string.report_comment_msg),
                        activity.resources.getString(R.string.post_report_text_hint)) { reason, clicked ->
                    val request = ReportCommentRequest(reason, commentWidgetVM.id, clicked)
                    // Adding the task's disposable here lets onDetach cancel a report still in
                    // flight.
                    ReportCommentTask(activity, commentsRepositoryV2, messagePipe.getMessage())
                            .reportComment(request)
                            .addTo(disposables)
                }
            }
            CommentMenuAction.EDIT_COMMENT,
            CommentMenuAction.EDIT_POST -> {
                // Editing reuses the reply flow: onReply receives the comment's current text and
                // highlight ids, then the comment is marked selected so the controller knows which
                // one is being edited.
                if (controllerInterface.isCommentable()) {
                    controllerInterface.onReply(commentWidgetVM.postId, commentWidgetVM.id, commentWidgetVM.paragraph.textLiveData.value, commentWidgetVM.paragraph.getHighlightIds())
                    controllerInterface.selectComment(commentWidgetVM.id, true)
                } else {
                    messagePipe.postMessage(activity.getString(R.string.comments_are_disabled), MessagePipe.SnackBarStyle.POST_TINT)
                }
            }
            CommentMenuAction.DELETE_COMMENT,
            CommentMenuAction.DELETE_POST -> {
                // onCommentRemoved runs from the delete task's callback, so the controller drops
                // the widget only when the task reports back, not when the menu item is tapped.
                DeleteCommentTask(activity, commentsRepositoryV2, messagePipe.getMessage())
                        .deleteComment(commentWidgetVM.id) {
                            controllerInterface.onCommentRemoved(commentWidgetVM)
                        }
                        .addTo(disposables)
            }
            else -> Unit
        }
    }

    override fun onCommentClick(comment: CommentVM) {
        controllerInterface.loadPreviousReplies(comment)
    }

    /**
     * Only one kind of media opens, in priority order images, then GIFs, then videos. For a list
     * of [GIF, IMAGE] the gallery opens with the one image URL and the GIF is ignored. The index
     * is forwarded as given. An empty list emits nothing.
     */
    override fun onMediaClick(commentWidgetVM: CommentVM, allImages: List<PostMedia>, index: Int) {
        val images = allImages.filter { it.type == PostMediaType.IMAGE }
        val imageUrls = images.map { it.url }
        val gifs = allImages.filter { it.type == PostMediaType.GIF }
        val videos = allImages.filter { it.type == PostMediaType.VIDEO }
        when {
            imageUrls.isNotEmpty() -> imageGallerySubject.onNext(Pair(ArrayList(imageUrls), index))
            gifs.isNotEmpty() -> gifSubject.onNext(gifs[0].url)
            videos.isNotEmpty() -> {
                // Only the first video is opened, identified by its media id.
                val media = videos[0]
                videoSubject.onNext(VideoOpenData("-1",
                        videoId = media.id, liked = false))
            }
        }
    }

    override fun onUserClick(userId: Long) {
        userClickSubject.onNext(userId)
    }

    /**
     * liked is the state before the tap, so the repository is asked for its inverse. For example,
     * liked=false sends setLike(id, true). A success reply with likesCount 5 sets the comment to
     * liked with 5 likes. An error puts the state back to liked=false and reports the error
     * through messagePipe.
     */
    override fun onLikeClick(commentWidgetVM: CommentVM, liked: Boolean) {
        commentsRepositoryV2.setLike(commentWidgetVM.id, !liked)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            commentWidgetVM.updateStateWithHaptic(liked)
                            messagePipe.onError(BasicError(it))
                        },
                        onSuccess = {
                            commentWidgetVM.updateStateWithHaptic(!liked, false, it.likesCount)
                        })
                .addTo(disposables)
    }

    override fun onLinkClick(commentWidgetVM: CommentVM, link: CommentLinkViewModel) {
        // Nothing is emitted when the link data or its url is null; the request uses the
        // controller's current post id, not this presenter's postId.
        link.linkData().value?.url?.let {
            profileSubject.onNext(ProfileRequest(controllerInterface.currentPostId().toString(), it, false))
        }
    }

    /**
     * An unconfirmed email posts an empty event and stops there. A post missing from the cache
     * opens the reply directly. A subscriber-only post shows the subscription dialog with
     * onRefreshRequested as its callback instead of opening the reply.
     */
    override fun onReplyClick(comment: CommentVM) {
        if (subscriptionVM.isEmailConfirmed()) {
            val post: WallPost? = postsV2Cache.get(postId.toString())
            if (post == null) {
                openReply(comment)
            } else {
                if (post.subscriberOnly) {
                    subscriptionVM.postEvent(ViewEvent.SubscriptionDialog(post.requiredPlans, controllerInterface::onRefreshRequested))
                } else {
                    openReply(comment)
                }
            }
        } else {
            subscriptionVM.postEmptyEvent()
        }
    }

    private fun openReply(comment: CommentVM) {
        // Clears any selected comment before replying to the author, so a previous edit selection
        // does not carry over.
        controllerInterface.selectComment(null, true)
        controllerInterface.onAuthorClicked(comment.postId, comment.id.toLong(), comment.stateId, comment.authorName)
    }

    override fun onDetach() {
        // clear disposes current work but leaves the container usable, so requests started after a
        // detach are still tracked.
        disposables.clear()
    }
}
