/*
 * Renders one comment row and keeps it in step with a CommentVM through LiveData. bind() first
 * drops every observer and subscription tied to the previous model, then attaches the child
 * widgets and this view's observers to the new one, and pushes the model's current values straight
 * into the views. Each observer routes to one setter: setComment fills author, badges,
 * indentation, replies row, avatar, date and like state, while the others toggle child-widget
 * visibility, load the sticker, tint the selected background or run the highlight flash. Views are
 * reached by id through findCachedView, which keeps each found view for reuse.
 */
package app.comment

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner

import app.core.data.SingleUseEvent
import dimens.dpToPx
import app.image.ImageLoader
import app.lifecycle.ViewModelBinder
import app.lifecycle.callbackObserver
import app.lifecycle.observerWithDefault
import app.nav.CompactNumberFormatter
import io.reactivex.disposables.CompositeDisposable
import app.styling.appComponent
import app.styling.blendColors
import app.theme.ColorRole
import app.views.applyBackgroundColor
import app.views.applyTextColor
import wall.WallComponent
import author.applyBadges
import com.bumptech.glide.Glide
import view.setVisibleIf

import uk.co.valroro.cvgnation.R
import uk.co.valroro.theme.widget.image.DAppCompatImageView
import uk.co.valroro.ui.VerifiedImageHolder
import uk.co.valroro.widgets.dotmenu.DotMenuWidget
import uk.co.valroro.widgets.image.ImageHorizontalListWidget
import uk.co.valroro.widgets.link.CommentLinkWidget
import uk.co.valroro.widgets.paragraph.ParagraphWidget

/**
 * Click listeners forward to vm with safe calls, so taps do nothing while no model is bound.
 */
class CommentWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), ViewModelBinder<CommentVM> {

    /**
     * Set by bind() and cleared by unsubscribe(); the click listeners and unbindLiveData read it,
     * so all of them are no-ops while it is null.
     */
    override var vm: CommentVM? = null
    var owner: LifecycleOwner? = null
    /**
     * Maps view ids to views found under this layout; only found views are stored, so a missing id
     * is looked up again on each call.
     */
    private var viewCache = mutableMapOf<Int, View>()

    /**
     * Replaced in unsubscribe() rather than only cleared, because a disposed RxJava
     * CompositeDisposable also disposes anything added to it afterwards.
     */
    var disposables = CompositeDisposable()

    init {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        // attachToRoot true adds the inflated views as children of this FrameLayout, which is what
        // lets findCachedView reach them through findViewById.
        LayoutInflater.from(context).inflate(R.layout.widget_comment, this, true)

        (findCachedView(R.id.comment_reply) as TextView).setOnClickListener {
            vm?.onRepliesClicked()
        }

        (findCachedView(R.id.comment_view_replies) as TextView).setOnClickListener {
            vm?.onMoreClicked()
        }

        (findCachedView(R.id.comment_like_comment_button) as RelativeLayout).setOnClickListener {
            vm?.loadReplies()
        }

        (findCachedView(R.id.comment_likes_count) as TextView).setOnClickListener {
            vm?.loadReplies()
        }

        (findCachedView(R.id.comment_avatar) as VerifiedImageHolder).setOnClickListener {
            vm?.onItemClicked()
        }

        (findCachedView(R.id.comment_name_layout) as RelativeLayout).setOnClickListener {
            vm?.onItemClicked()
        }
    }

    /**
     * Kept on the companion so the row colors can be computed from a Context without a widget; the
     * selected color blends POST_TINT into POST_BACKGROUND with a factor of 0.1f.
     */
    companion object ColorResolver {

        fun getRegularColor(context: Context) = ColorRole.POST_BACKGROUND.colorInt(context)

        fun getSelectedColor(context: Context) = blendColors(
            0.1f,
            ColorRole.POST_TINT.colorInt(context),
            ColorRole.POST_BACKGROUND.colorInt(context)
        )
    }

    /**
     * Recomputed from the current context on every read rather than cached.
     */
    private val regularItemColor get() = getRegularColor(context)

    private val selectedItemColor get() = getSelectedColor(context)

    /**
     * Each observer wraps one setter; holding them as fields lets unbindLiveData remove the exact
     * instances that were registered.
     */
    private val commentData = callbackObserver(::setComment)

    private val componentVisibility = callbackObserver(::setComponentVisibility)

    private val stickerImageUrl = callbackObserver(::setStickerImage)

    private val commentSelected = observerWithDefault(::setCommentSelected, false)

    private val commentHighlighted = callbackObserver(::setCommentHighlighted)

    private fun setComment(comment: CommentData?) {
        // A null state leaves the row as it is.
        comment ?: return

        val nameText = findCachedView(R.id.comment_statusitem_nametext) as TextView
        nameText.text = comment.author

        // Badges are drawn only when badgesEnabled is true, and at most the first three, at size
        // 10f.
        comment
            .takeIf { it.badgesEnabled }
            ?.badges
            ?.take(3)
            ?.let { nameText.applyBadges(it, 10f) }

        val avatarHolder = findCachedView(R.id.comment_avatar) as VerifiedImageHolder
        (avatarHolder.layoutParams as RelativeLayout.LayoutParams).apply {
            // Indents 56 dp per nesting level, e.g. depth 2 gives 112 dp converted to pixels;
            // reassigning layoutParams is what applies the new margin.
            leftMargin = this@CommentWidget.dpToPx(56 * comment.depth).toInt()
            avatarHolder.layoutParams = this
        }

        val commentRepliesText = findCachedView(R.id.comment_view_replies) as TextView
        val repliesProgress = findCachedView(R.id.comment_replies_progress) as ProgressBar

        // For each mode, either the replies text or its spinner is shown, or neither for NONE.
        when (comment.viewRepliesState) {
            RepliesMode.SHOW_REPLIES,
            RepliesMode.SHOW_MORE_REPLIES -> {
                // A count of exactly 1 uses the singular string; any other count, e.g. 4, is
                // passed as the format argument "4".
                val text = if (comment.prevPageCount == 1) {
                    commentRepliesText.context.getString(R.string.comment_view_reply)
                } else {
                    commentRepliesText.context.getString(
                        R.string.comment_view_more_replies,
                        comment.prevPageCount.toString()
                    )
                }

                commentRepliesText.run {
                    setText(text)
                    visibility = View.VISIBLE
                }

                repliesProgress.visibility = View.GONE
            }
            RepliesMode.SHOW_ONE_REPLY -> {
                commentRepliesText.run {
                    text = context.getString(R.string.comment_view_reply)
                    visibility = View.VISIBLE
                }

                repliesProgress.visibility = View.GONE
            }
            RepliesMode.NONE -> {
                commentRepliesText.visibility = View.GONE
                repliesProgress.visibility = View.GONE
            }
            RepliesMode.LOADER -> {
                commentRepliesText.run {
                    // INVISIBLE rather than GONE keeps the text's space while the spinner is
                    // shown.
                    visibility = View.INVISIBLE
                }

                repliesProgress.visibility = View.VISIBLE
            }
        }

        // The reply action is hidden whenever the comment is not commentable.
        if (!comment.commentable) {
            (findCachedView(R.id.comment_reply) as TextView).visibility = View.GONE
        } else {
            (findCachedView(R.id.comment_reply) as TextView).visibility = View.VISIBLE
        }

        // Loads into the holder's inner image view, handing the comment id and placeholder to the
        // loader with the URL; a null avatar is passed as an empty string.
        ImageLoader.loadImage(
            comment.avatar ?: "",
            avatarHolder.findViewById<View>(R.id.holder_image) as ImageView,
            comment.id.toLong(),
            comment.placeHolderId
        )

        avatarHolder.setVerified(comment.verified)

        (findCachedView(R.id.comment_statusitem_date) as TextView).text = comment.dateText
        // Like state is bound last; bindLikeState is also public, so like changes can be applied
        // without rebinding the whole comment.
        bindLikeState(comment)
    }

    private fun setCommentHighlighted(c: SingleUseEvent<Boolean>) {
        // Acts only when the event yields content; the Boolean inside is not read, so any
        // delivered value starts the flash.
        c.contentIfNotHandled?.let {
            val colorFrom = regularItemColor
            val colorTo = selectedItemColor

            ValueAnimator
                .ofObject(ArgbEvaluator(), colorFrom, colorTo)
                .apply {
                    // One pass takes 200 ms; 5 repeats in REVERSE mode make 6 passes, about 1.2 s,
                    // going regular to selected and back three times and ending on the regular
                    // color.
                    duration = 200
                    // Paints the same item_wall_comment layout that setCommentSelected colors, so
                    // the last frame leaves that view on the regular color.
                    addUpdateListener { animator ->
                        (findCachedView(R.id.item_wall_comment) as RelativeLayout)
                            .setBackgroundColor(animator.animatedValue as Int)
                    }
                    repeatCount = 5
                    repeatMode = ValueAnimator.REVERSE
                }
                .start()
        }
    }

    private fun setCommentSelected(value: Boolean) {
        val itemLayout = findCachedView(R.id.item_wall_comment) as RelativeLayout
        // Applied at once with no animation, unlike the highlight flash.
        itemLayout.applyBackgroundColor(
            if (value) selectedItemColor else regularItemColor
        )
    }

    private fun setComponentVisibility(value: List<WallComponent>) {
        // Each child widget is shown only when its component is in the list; an empty list hides
        // all four.
        paragraphWidget.visibility =
            if (value.contains(WallComponent.PARAGRAPH)) View.VISIBLE else View.GONE

        linkWidget.visibility =
            if (value.contains(WallComponent.LINKS)) View.VISIBLE else View.GONE

        imageContainer.visibility =
            if (value.contains(WallComponent.IMAGE_LIST)) View.VISIBLE else View.GONE

        stickerImage.visibility =
            if (value.contains(WallComponent.STICKER)) View.VISIBLE else View.GONE
    }

    /**
     * Fetched through the view cache on every access.
     */
    val stickerImage: ImageView
        get() = findCachedView(R.id.comment_sticker_image) as ImageView

    private fun setStickerImage(value: String) {
        // Loads the URL into the sticker view, with the Glide request tied to this view's context.
        Glide
            .with(context)
            .load(value)
            .into(stickerImage)
    }

    /**
     * Child widgets bind to their own LiveData and the rest route to this widget's observer
     * fields; LiveData stops delivering to all of them once owner's lifecycle is destroyed.
     */
    fun bindLiveData(owner: LifecycleOwner, value: CommentVM) {
        paragraphWidget.bind(owner, value.paragraph)
        linkWidget.bind(owner, value.links)
        imageContainer.bind(owner, value.imageList)
        threeDotsMenu.bind(owner, value.menu)

        value.stateLiveData.observe(owner, commentData)

        value.stickerUrl.observe(owner, stickerImageUrl)

        value.visible.observe(owner, commentSelected)

        value.loaderEvent.observe(owner, commentHighlighted)
    }

    override fun bind(owner: LifecycleOwner, vm: CommentVM) {
        // Drops the previous model's observers and disposables; it also sets vm to null, which is
        // why vm is reassigned right after.
        unsubscribe()

        this.vm = vm
        this.owner = owner

        // With vm now the new model, this removes any registrations these observers already hold
        // on it before they are added again.
        unbindLiveData()
        bindLiveData(owner, vm)
        applyCurrentState(vm)

        // Observed here rather than in bindLiveData, so calling bindLiveData alone leaves
        // component visibility unbound.
        vm.contentTypes.observe(owner, componentVisibility)
    }

    // Applies the values the view model already holds before observing further changes.
    fun applyCurrentState(value: CommentVM) {
        // A null visible value counts as not selected.
        setCommentSelected(value.visible.value ?: false)

        value.loaderEvent.value?.let { setCommentHighlighted(it) }

        value.stickerUrl.value?.let { setStickerImage(it) }
    }

    fun bindLikeState(comment: CommentData) {
        val likeIcon = findCachedView(R.id.comment_like_comment_button_icon) as DAppCompatImageView
        // Icon and count follow likeable before the early return, so an unlikeable comment shows
        // neither and nothing else is updated.
        likeIcon.setVisibleIf(comment.likeable)
        (findCachedView(R.id.comment_likes_count) as TextView).setVisibleIf(comment.likeable)

        if (!comment.likeable) return

        // Both the icon's selected state and the count color (post_tint when liked, post_detail
        // otherwise) follow liked.
        likeIcon.isSelected = comment.liked
        (findCachedView(R.id.comment_likes_count) as TextView?)?.let { likesCount ->
            likesCount.applyTextColor(
                likesCount.appComponent().colorFor(if (comment.liked) "post_tint" else "post_detail")
            )
            // Text goes through CompactNumberFormatter; right after, a count of 0 is hidden even
            // for a likeable comment.
            likesCount.text = comment.likeCount.let(CompactNumberFormatter::format)
        }

        (findCachedView(R.id.comment_likes_count) as TextView).visibility =
            if (comment.likeCount > 0) View.VISIBLE else View.GONE
        val likeProgress = findCachedView(R.id.comment_like_progress) as ProgressBar
        // While likeProgressVisible is true the spinner takes the icon's place; the icon's
        // selected state set above is kept for when it returns.
        if (comment.likeProgressVisible) {
            likeIcon.visibility = View.GONE
            likeProgress.visibility = View.VISIBLE
        } else {
            likeIcon.visibility = View.VISIBLE
            likeProgress.visibility = View.GONE
        }
    }

    override fun unsubscribe() {
        // Removes this observer before vm is nulled; unbindLiveData repeats that and also detaches
        // the child widgets and every other observer.
        vm?.stateLiveData?.removeObserver(commentData)

        disposables.dispose()
        disposables = CompositeDisposable()

        unbindLiveData()

        // After this, clicks and a later unbindLiveData no longer reach the old model.
        vm = null
    }

    /**
     * bind and unbind reach each child widget through these getters, which go through the view
     * cache.
     */
    val threeDotsMenu: DotMenuWidget
        get() = findCachedView(R.id.comment_three_dots_menu) as DotMenuWidget

    val imageContainer: ImageHorizontalListWidget
        get() = findCachedView(R.id.comment_content_image_container) as ImageHorizontalListWidget

    val linkWidget: CommentLinkWidget
        get() = findCachedView(R.id.comment_post_link) as CommentLinkWidget

    val paragraphWidget: ParagraphWidget
        get() = findCachedView(R.id.comment_statusitem_post) as ParagraphWidget

    fun unbindLiveData() {
        // Child widgets unsubscribe even with no vm bound; the observer removals below are skipped
        // when vm is null.
        paragraphWidget.unsubscribe()
        linkWidget.unsubscribe()
        imageContainer.unsubscribe()
        threeDotsMenu.unsubscribe()
        vm?.contentTypes?.removeObserver(componentVisibility)
        vm?.stickerUrl?.removeObserver(stickerImageUrl)
        vm?.visible?.removeObserver(commentSelected)
        vm?.loaderEvent?.removeObserver(commentHighlighted)
        vm?.stateLiveData?.removeObserver(commentData)
    }

    // Looks a view up once and keeps it for later calls.
    fun findCachedView(id: Int): View? =
        viewCache.getOrPut(id) { findViewById<View>(id) ?: return null }

}
