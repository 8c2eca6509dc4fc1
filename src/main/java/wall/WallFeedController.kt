/*
 * Declares the callbacks and event streams that a wall feed screen gives to each post card.
 * WallWidgetVM holds one controller, and its child widgets report events to it as listener
 * methods. It forwards each event here with itself as the first argument, so one controller can
 * serve many cards. The streams are ActionRelay instances that callers read, and the view model
 * also pushes values into one of them. Four callbacks have empty default bodies, so an implementer
 * can ignore those events even though the view model still calls them.
 */
package wall

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import author.AuthorViewModel
import avatar.AvatarWidgetViewModel
import button.ButtonWidgetVM
import button.ButtonData
import app.wall.model.EditPostData
import app.wall.model.VideoOpenData
import link.LinkViewModel
import menu.CommentMenu
import menu.CommentMenuItem
import poll.PollViewModel
import profile.ProfileRequest
import relay.ActionRelay
import uk.co.valroro.disciple.core.repository.posts.PostImageLink
import uk.co.valroro.disciple.core.repository.posts.PostMedia
import uk.co.valroro.disciple.core.repository.posts.WallPost
import uk.co.valroro.disciple.core.repository.posts.model.entity.ShareLink

interface WallFeedController {
    fun bindButtonWidget(avatarWidgetViewModel: AvatarWidgetViewModel)
    fun getCommentCountStream(): ActionRelay<Pair<String, Long>>
    /**
     * WallWidgetVM.onLinkClicked(id) pushes link ids onto this stream directly instead of calling
     * a callback method.
     */
    fun getCountStream(): ActionRelay<Long>
    fun getErrorStream(): ActionRelay<String>
    fun getGroupNameStream(): ActionRelay<String>
    fun getMenuStream(): ActionRelay<VideoOpenData>
    fun getPaywallPlanStream(): ActionRelay<Triple<String, Boolean, ButtonData>>
    fun getPaywallStream(): ActionRelay<Pair<ArrayList<String>, Int>>
    fun getPostIdStream(): ActionRelay<Long>
    fun getPostImageLiveData(): LiveData<PostImageLink>
    fun getPostStream(): ActionRelay<WallPost>
    fun getReactionStream(): ActionRelay<EditPostData>
    fun getShareLinkStream(): ActionRelay<Pair<WallWidgetVM, ShareLink>>
    fun getStatsStream(): ActionRelay<Pair<Long, Boolean>>
    fun getTextStream(): ActionRelay<String>
    fun getTimeStream(): ActionRelay<ProfileRequest>
    fun getTitleStream(): ActionRelay<String>
    fun onAuthorBound(vm: WallWidgetVM, authorVM: AuthorViewModel)
    /**
     * WallWidgetVM passes its own authorVM here, not the instance its listener method received.
     */
    fun onAuthorClicked(vm: WallWidgetVM, authorVM: AuthorViewModel)
    fun onButtonClicked(vm: WallWidgetVM, buttonVM: ButtonWidgetVM)
    /**
     * Empty by default, so a like or comment tap does nothing unless an implementer overrides it.
     */
    fun onCommentClicked(vm: WallWidgetVM) {}
    /**
     * Reached from three paths in WallWidgetVM: a ribbon tap through onDetailsClicked,
     * onShowPaywall and the child's onCommentsRequested.
     */
    fun onCommentsRequested(vm: WallWidgetVM)
    fun onFocusChanged(vm: WallWidgetVM, focused: Boolean) {}
    fun onHashTagClicked(vm: WallWidgetVM, hashTag: String)
    fun onImageClicked(vm: WallWidgetVM, allImages: List<PostMedia>, image: PostImageLink, position: Int)
    fun onLikeClicked(vm: WallWidgetVM) {}
    fun onLinkClicked(vm: WallWidgetVM, linkVM: LinkViewModel)
    fun onMenuShown(vm: WallWidgetVM, menu: CommentMenu)
    fun onPollVoted(vm: WallWidgetVM, pollVM: PollViewModel, optionId: Long)
    fun onRefreshRequested(vm: WallWidgetVM) {}
    fun onSocialClicked(vm: WallWidgetVM)
    fun onVideoSeek(vm: WallWidgetVM, progress: Long)
    /**
     * Called only from WallWidgetVM.refreshIfIdle, and only when the post is not marked as
     * loading.
     */
    fun refresh(vm: WallWidgetVM)

    /**
     * WallWidgetVM passes its arguments through unchanged, adding itself as vm.
     */
    fun showMenu(
        activity: FragmentActivity,
        vm: WallWidgetVM,
        menu: CommentMenu,
        menuItem: CommentMenuItem,
        resetAction: Boolean?,
        anchor: IntArray
    )
}
