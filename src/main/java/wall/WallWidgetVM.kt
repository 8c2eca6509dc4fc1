/*
 * Holds the state of one wall post card and owns a child view model for each sub-widget. It passes
 * itself to each child as the listener. Each child event comes back through one of the listener
 * overrides. The override forwards it to the WallFeedController with this instance attached, and
 * one event pushes onto a controller stream instead. The post is published through LiveData that
 * WallWidget observes. The component list is exposed as MutableLiveData, so callers outside this
 * class fill it. setPost is the only writer of both the post field and its LiveData, which keeps
 * them equal.
 */
package wall

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import author.AuthorListener
import author.AuthorViewModel
import app.billing.Paywall
import button.ButtonWidgetVM
import button.FeedItemListener
import haptics.HapticEngine
import link.LinkListener
import link.LinkViewModel
import menu.CommentMenu
import menu.CommentMenuItem
import menu.MenuCallbacks
import poll.PollListener
import poll.PollViewModel
import app.postmedia.MediaClickListener
import app.postmedia.PostMediaViewModel
import processing.ProcessingViewModel
import social.LoadingListener
import app.social.LoadingState
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId
import uk.co.valroro.disciple.core.repository.posts.PostImageLink
import uk.co.valroro.disciple.core.repository.posts.PostMedia
import uk.co.valroro.disciple.core.repository.posts.WallPost
import uk.co.valroro.widgets.paragraph.ParagraphWidgetVM
import widget.WidgetListener

class WallWidgetVM(
    private val entityId: String, 
    private val interactive: Boolean, 
    private val haptics: HapticEngine, 
    private val controller: WallFeedController, 
    private val application: Application
) : WithEntityId, LoadingListener, MenuCallbacks, AuthorListener, MediaClickListener, WidgetListener, FeedItemListener, PollListener, LinkListener {

    private val postData = MutableLiveData<WallPost>()
    /**
     * This is a read-only view of postData that observers receive.
     */
    private val postLiveData: LiveData<WallPost> = postData
    private val componentsData = MutableLiveData<List<WallComponent>>()
    /**
     * Each child view model is created once with this instance as its listener, so every event it
     * raises reaches the controller through the overrides below.
     */
    private val authorVM = AuthorViewModel(this)
    private val paragraphVM = ParagraphWidgetVM(application, this)
    private val processingVM = ProcessingViewModel()
    private val linkVM = LinkViewModel(this)
    private val pollVM = PollViewModel(this)
    private val buttonVM = ButtonWidgetVM(this)
    private val imageListVM = PostMediaViewModel(this)
    private val socialVM = LoadingState(application, haptics, this)
    private val menuVM = CommentMenu(this)
    /**
     * Holds the same value last pushed to postData, for reads that happen outside observers.
     */
    private var post: WallPost? = null
    private var loaded = false
    override val id: String
        get() = entityId
    private var pageTitle: String? = null
    var commentable = true
    private var highlighted = false

    fun isHighlighted(): Boolean = highlighted

    fun getMenuVM(): CommentMenu = menuVM

    fun getPageTitle(): String? = pageTitle

    /**
     * Returns null when there is no post yet or it has no metadata.
     */
    fun getGroupName(): String? = post?.metadata?.groupName

    fun getImageListVM(): PostMediaViewModel = imageListVM

    fun getPost(): WallPost? = post

    fun getLinkVM(): LinkViewModel = linkVM

    fun isLoaded(): Boolean = loaded

    fun getParagraphVM(): ParagraphWidgetVM = paragraphVM

    fun getPollVM(): PollViewModel = pollVM

    fun getPostLiveData(): LiveData<WallPost> = postLiveData

    fun getProcessingVM(): ProcessingViewModel = processingVM

    fun getSocialVM(): LoadingState = socialVM

    fun isInteractive(): Boolean = interactive

    fun getComponentsData(): MutableLiveData<List<WallComponent>> = componentsData

    /**
     * A ribbon tap on the card maps to a comments request.
     */
    fun onDetailsClicked() {
        controller.onCommentsRequested(this)
    }

    fun refreshIfIdle() {
        // A post that is null or not marked loading gets refreshed, and only isLoading == true
        // skips the refresh.
        if (post?.isLoading != true) {
            controller.refresh(this)
        }
    }

    fun setHighlighted(highlighted: Boolean) {
        this.highlighted = highlighted
    }

    fun setPageTitle(pageTitle: String?) {
        this.pageTitle = pageTitle
    }

    /**
     * LiveData.setValue must run on the main thread, and observers get the new post right away.
     */
    fun setPost(newPost: WallPost) {
        post = newPost
        postData.setValue(newPost)
    }

    fun setLoaded(loaded: Boolean) {
        this.loaded = loaded
    }

    // Drops the plan restriction when a purchased plan matches one of the post's required plans
    fun applyPaywall(checkAccess: Boolean, paywallPlans: List<Paywall.Plan>) {
        val currentPost = post ?: return
        val requiredPlans = currentPost.requiredPlans
        val restrictedNames = requiredPlans.map { it.name }.toSet()
        val purchasedSubscriptions = paywallPlans.filter { it.isPurchased }.map { it.subscriptionId }.toSet()
        val hasAccess = restrictedNames.intersect(purchasedSubscriptions).isNotEmpty()
        
        val updatedPost = if (checkAccess && hasAccess) {
            currentPost.copy(requiredPlans = emptyList())
        } else {
            currentPost
        }
        
        // The LiveData update happens before the image list update, and both run even when the
        // post is unchanged.
        setPost(updatedPost)
        imageListVM.updateForPost(updatedPost)
    }

    override fun onLikeClicked() {
        controller.onLikeClicked(this)
    }

    override fun onCommentClicked() {
        controller.onCommentClicked(this)
    }

    override fun onMenuShown(menu: CommentMenu) {
        controller.onMenuShown(this, menu)
    }

    override fun onButtonClicked(buttonWidgetVM: ButtonWidgetVM) {
        controller.onButtonClicked(this, buttonWidgetVM)
    }

    override fun onVote(pollWidgetVM: PollViewModel, optionId: Long) {
        controller.onPollVoted(this, pollWidgetVM, optionId)
    }

    override fun onFocusChanged(focused: Boolean) {
        controller.onFocusChanged(this, focused)
    }

    override fun onRefreshRequested() {
        controller.onRefreshRequested(this)
    }

    override fun onHashTagClicked(hashTag: String) {
        controller.onHashTagClicked(this, hashTag)
    }

    override fun onVideoSeek(progress: Long) {
        controller.onVideoSeek(this, progress)
    }

    override fun onLinkClicked(linkWidgetVM: LinkViewModel) {
        controller.onLinkClicked(this, linkWidgetVM)
    }

    override fun onLinkClicked(id: Long) {
        // The id goes onto the controller's count stream rather than to a callback method.
        controller.getCountStream().accept(id)
    }

    /**
     * A paywall prompt is handled the same way as a details tap, as a comments request.
     */
    override fun onShowPaywall() {
        controller.onCommentsRequested(this)
    }

    override fun onSocialClicked() {
        controller.onSocialClicked(this)
    }

    override fun onAvatarUpdated(authorWidgetVM: AuthorViewModel) {
        // An avatar update is reported to the controller as the author being bound.
        controller.onAuthorBound(this, authorWidgetVM)
    }

    override fun onCommentsRequested() {
        controller.onCommentsRequested(this)
    }

    override fun onAuthorChanged(authorWidgetVM: AuthorViewModel) {
        // The controller gets this VM's own authorVM, and the argument is not passed on.
        controller.onAuthorClicked(this, authorVM)
    }

    override fun showMenu(activity: FragmentActivity, menu: CommentMenu, item: CommentMenuItem, resetAction: Boolean?, anchor: IntArray) {
        controller.showMenu(activity, this, menu, item, resetAction, anchor)
    }

    override fun onMediaClick(postImageImageLink: PostImageLink, allImages: List<PostMedia>, position: Int) {
        // The controller takes the list before the tapped image, so the arguments are reordered
        // here.
        controller.onImageClicked(this, allImages, postImageImageLink, position)
    }

    fun getApplication(): Application = application

    fun getAuthorVM(): AuthorViewModel = authorVM

    fun getButtonVM(): ButtonWidgetVM = buttonVM
}
