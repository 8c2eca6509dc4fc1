/*
 * Holds the UI state for one comment row. bindComment turns a CommentV2 into a CommentData
 * snapshot and an ordered list of WallComponent sections, and it fills the paragraph, link, image
 * and sticker models for each section that is present. Every later change goes through setState,
 * which keeps the private state field and stateLiveData in step. Like and replies updates copy the
 * current snapshot through toBuilder and do nothing before the first bind. Clicks from the widgets
 * and the menu are passed to the optional listener with this model as an argument, so a null
 * listener turns them into no-ops.
 */
package app.comment

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.data.SingleUseEvent as Event
import io.reactivex.subjects.PublishSubject
import haptics.HapticEngine
import app.image.ImageLoader
import link.CommentItemCallbacks
import app.link.CommentLinkViewModel
import menu.CommentMenu
import menu.CommentMenuItem
import menu.MenuCallbacks
import app.postmedia.MediaClickListener
import app.postmedia.PostMediaViewModel
import app.nav.relativeTimeString
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId
import uk.co.valroro.disciple.core.repository.comments.CommentV2
import uk.co.valroro.disciple.core.repository.posts.PostImageLink
import uk.co.valroro.disciple.core.repository.posts.PostMedia
import uk.co.valroro.widgets.paragraph.ParagraphWidgetVM
import wall.bindParagraph
import wall.bindFirstLink
import wall.WallComponent

class CommentVM(private val context: Application,
                override val id: String,
                private val heptic: HapticEngine,
                isInEditMode: Boolean,
                private val listener: CommentActions?
) : WithEntityId, MenuCallbacks, CommentItemCallbacks, MediaClickListener {

    /**
     * Latest snapshot. It stays null until bindComment or setState runs, and while it is null
     * updateState and setRepliesState return without doing anything.
     */
    private var state: CommentData? = null
    /**
     * Set by each bindComment. A non-null value makes the replies mode SHOW_MORE_REPLIES unless
     * noReplies is set.
     */
    var nextPageUrl: String? = null
        private set
    /**
     * Holds the sections found in the comment, in the fixed order paragraph, links, image list,
     * sticker. Each bindComment replaces it.
     */
    val contentTypes = MutableLiveData<List<WallComponent>>()

    val menu = CommentMenu(this)
    /**
     * The listener goes straight to the paragraph widget, and isInEditMode only controls whether
     * the edited label is shown.
     */
    val paragraph = ParagraphWidgetVM(context, listener).apply {
        setShowEditedLabel(isInEditMode)
    }
    val links = CommentLinkViewModel(this)
    val imageList = PostMediaViewModel(this)
    val stickerUrl = MutableLiveData<String>()
    val visible = MutableLiveData<Boolean>()
    /**
     * Each call wraps the flag in a new Event, so posting the same boolean twice still gives two
     * separate values.
     */
    val loaderEvent = MutableLiveData<Event<Boolean>>()

    private val stateSubject: PublishSubject<CommentData> = PublishSubject.create()
    private val stateData = MutableLiveData<CommentData>()
    val stateLiveData: LiveData<CommentData>
        get() = stateData

    fun setVisible(isVisible: Boolean) =
        visible.setValue(isVisible)

    /**
     * Any argument left null keeps the current value. For example, updateState(likeCount = 5) sets
     * the count to 5 and keeps liked and the progress flag as they were.
     */
    fun updateState(isLikeProgressVisible: Boolean? = null, isLiked: Boolean? = null, likeCount: Int? = null) {
        val s = state ?: return
        setState(s.toBuilder()
            .setLikeState(likeCount ?: s.likeCount, isLiked ?: s.liked, isLikeProgressVisible ?: s.likeProgressVisible)
            .build())
    }

    /**
     * The vibration fires only when isLiked is true, and the three values are then merged exactly
     * as in updateState.
     */
    fun updateStateWithHaptic(isLiked: Boolean, isLikeProgressVisible: Boolean? = null, likeCount: Int? = null) {
        if (isLiked) {
            heptic.vibrate()
        }
        updateState(isLikeProgressVisible, isLiked, likeCount)
    }

    /**
     * Assigning value on the LiveData must happen on the main thread, and it replaces the whole
     * snapshot that observers receive.
     */
    fun setState(state: CommentData) {
        this.state = state
        stateData.value = state
    }

    override fun onMenuShown(menu: CommentMenu) {
        listener?.onMenuCreated(this, menu)
    }

    override fun showMenu(activity: FragmentActivity, menu: CommentMenu, item: CommentMenuItem, isLiked: Boolean?, anchor: IntArray) {
        listener?.onItemMenuClick(activity, this, menu, item, isLiked, anchor)
    }

    /**
     * Returns -1 when no snapshot has been set yet. onItemClicked passes this value to the
     * listener as is.
     */
    val stateId: Long get() = state?.authorId ?: -1L
    val authorName: String get() = state?.author ?: "Unknown"
    val postId: String? get() = state?.replyToId

    fun onItemClicked() {
        listener?.onUserClick(stateId)
    }

    fun onMoreClicked() {
        listener?.onCommentClick(this)
    }

    fun setRepliesState(state: RepliesMode) {
        this.state?.let { setState(it.toBuilder().setViewRepliesState(state).build()) }
    }

    override fun onLinkWidgetAttached(linkWidgetVM: CommentLinkViewModel) {
        listener?.onLinkClick(this, links)
    }

    fun loadReplies() {
        updateState(true)
        listener?.onLikeClick(this, stateData.value?.liked ?: false)
    }

    fun onRepliesClicked() {
        listener?.onReplyClick(this)
    }

    override fun onMediaClick(postImageImageLink: PostImageLink, allImages: List<PostMedia>, position: Int) {
        listener?.onMediaClick(this, allImages, position)
    }

    fun postLoaderEvent(show: Boolean) = loaderEvent.setValue(Event(show))

    /**
     * Fills every child model and builds a fresh snapshot. Any like progress or replies mode set
     * earlier is lost, because the new CommentData starts with likeProgressVisible false.
     */
    fun bindComment(comment: CommentV2, nextPageUrl: String?, prevPageCount: Int, noReplies: Boolean, placeHolderId: Int, likeEnabled: Boolean, repliesEnabled: Boolean, isBadgesEnabled: Boolean) {
        this.nextPageUrl = nextPageUrl

        // Branch order matters: noReplies wins over a page URL, and a page URL wins over the
        // count. With a count of 1 and a URL the result is SHOW_MORE_REPLIES. Without a URL it is
        // SHOW_ONE_REPLY, a count of 3 gives SHOW_REPLIES, and 0 gives NONE.
        val repliesState = when {
            noReplies -> RepliesMode.NONE
            nextPageUrl != null -> RepliesMode.SHOW_MORE_REPLIES
            comment.commentMetadata.repliesCount == 1 -> RepliesMode.SHOW_ONE_REPLY
            comment.commentMetadata.repliesCount > 0 -> RepliesMode.SHOW_REPLIES
            else -> RepliesMode.NONE
        }

        // A child model is bound only when its section is present, so a widget whose section is
        // missing keeps data from an earlier bind.
        val types = mutableListOf<WallComponent>()
        if (!comment.paragraph.content.isNullOrEmpty()) {
            types.add(WallComponent.PARAGRAPH)
            paragraph.bindParagraph(comment.paragraph)
        }
        if (comment.links.isNotEmpty()) {
            types.add(WallComponent.LINKS)
            links.bindFirstLink(comment.links)
        }
        // Media counts only if at least one item has a non-empty url. A list of items that all
        // have blank urls adds no image section.
        if (comment.media.any { it.url.isNotEmpty() }) {
            types.add(WallComponent.IMAGE_LIST)
            imageList.setCommentMedia(comment)
        }
        val stickerData = comment.stickerData
        if (stickerData != null) {
            types.add(WallComponent.STICKER)
            stickerUrl.value = stickerData.url
        }
        contentTypes.value = types

        val published = comment.commentMetadata.published_at.relativeTimeString(context)
        val isEdited = context.getString(R.string.comment_edited)

        // Example: with replies enabled and an edited comment, dateText is "· " + the relative
        // time + " " + the edited label. With replies disabled and no edit, it is just the
        // relative time.
        val bullet = if (repliesEnabled) "· " else ""
        val edited = if (comment.commentMetadata.edited) " $isEdited" else ""
        val main = bullet + published + edited
        val avatarUrl = comment.commentAuthor.avatar
        val badges = comment.badges
        val isVerified = comment.commentAuthor.verified

        // Depth is 0 when replyToId is null and 1 for any reply. The description falls back to an
        // empty string when the paragraph content is null.
        setState(CommentData(
            id = comment.id,
            replyToId = comment.replyToId,
            depth = if (comment.replyToId == null) 0 else 1,
            placeHolderId = ImageLoader.AvatarPlaceholder.POST,
            avatar = avatarUrl,
            verified = isVerified,
            authorId = comment.commentAuthor.id.toLong(),
            author = comment.commentAuthor.displayName,
            description = comment.paragraph.content ?: "",
            dateText = main,
            likeCount = comment.commentMetadata.liked_count,
            liked = comment.commentMetadata.liked,
            likeProgressVisible = false,
            viewRepliesState = repliesState,
            prevPageCount = prevPageCount,
            likeable = likeEnabled,
            commentable = repliesEnabled,
            badgesEnabled = isBadgesEnabled,
            badges = badges
        ))
    }
}
