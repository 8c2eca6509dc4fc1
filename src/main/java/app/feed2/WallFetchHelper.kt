/*
 * Routes wall feed events to navigation and sharing actions. bindObservers subscribes to the
 * WallFeedController streams under the VIEW scope, handing each emission to a handler together
 * with one AppNavigator built from the fragment's activity. The post-image LiveData is observed
 * separately against the supplied lifecycle owner. showViewState clears the VIEW scope. The
 * handlers that open comments or a video player record the post id in selectedId; the rest call
 * AppNavigator, ButtonNavigation or the deep-link executor, and several return without acting when
 * a needed value is null.
 */
package app.feed2

import android.app.Activity
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.lifecycle.ScopedDisposables
import app.lifecycle.ViewModelScope
import app.lifecycle.subscribe
import app.nav.AppNavigator
import app.nav.MemberViewHolder
import app.wall.model.VideoOpenData
import button.ButtonData
import profile.ProfileRequest
import navigation.NavigationAction
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.deeplink.ButtonNavigation
import uk.co.valroro.disciple.core.deeplink.DeepLinkArgumentsFactory
import uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor
import uk.co.valroro.disciple.core.deeplink.DeepLinkNavigation
import uk.co.valroro.disciple.core.kernel.messages.MessagePipe
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersion2
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.posts.PostImageLink
import uk.co.valroro.disciple.core.repository.posts.model.entity.ShareLink
import wall.WallFeedController
import wall.WallWidgetVM
import io.reactivex.disposables.CompositeDisposable

/**
 * Keeps its subscriptions in disposableMap through ScopedDisposables, using the lifecycle owner it
 * is given as the view lifecycle owner.
 */
class WallFetchHelper(
        private val lifecycleOwner: LifecycleOwner,
        private val fc: WallFeedController,
        private val messagePipe: MessagePipe,
        private val deepLinkExecutor: DeepLinkExecutor,
        private val accountRepository: AccountRepository,
        private val buttonNavigation: ButtonNavigation
) : ScopedDisposables {

    /**
     * One factory per helper, reused for every image deep link.
     */
    private val deepLinkArgumentsFactory = DeepLinkArgumentsFactory()

    /**
     * Holds the post id of the last post opened by handleLikeChange or openVideo. It stays null
     * until one of them runs, and each later call overwrites it.
     */
    var selectedId: String? = null

    /**
     * Groups disposables by scope so that disposeScope can clear only the VIEW group.
     */
    override val disposableMap = mutableMapOf<ViewModelScope, CompositeDisposable>()

    override fun getViewLifecycleOwner(): LifecycleOwner = lifecycleOwner

    fun showViewState() {
        // VIEW is the scope that bindObservers subscribes under, so this clears the stream
        // handlers registered there.
        disposeScope(ViewModelScope.VIEW)
    }

    fun bindObservers(fragment: Fragment) {
        val activity = fragment.requireActivity()
        // A single navigator is shared by every handler below, so they all navigate through the
        // activity that was current at bind time.
        val navigationHandler = AppNavigator.create(activity)

        val scope = ViewModelScope.VIEW
        // Each subscription passes messagePipe along with the stream and its handler. Each stream
        // is paired with the handler whose parameter type matches what it emits.
        subscribe(scope, fc.getStatsStream(), { handleLikeChange(navigationHandler, it) }, messagePipe)
        subscribe(scope, fc.getCountStream(), { openLatestUserPage(navigationHandler, it) }, messagePipe)
        subscribe(scope, fc.getPaywallStream(), { showImageGallery(navigationHandler, it) }, messagePipe)
        subscribe(scope, fc.getMenuStream(), { openVideo(navigationHandler, it) }, messagePipe)
        subscribe(scope, fc.getTitleStream(), { showImage(navigationHandler, it) }, messagePipe)
        subscribe(scope, fc.getCommentCountStream(), { showLikes(navigationHandler, fragment, it.first, it.second) }, messagePipe)
        subscribe(scope, fc.getTextStream(), { openTag(navigationHandler, it) }, messagePipe)
        subscribe(scope, fc.getTimeStream(), { handleExternalLink(it) }, messagePipe)
        subscribe(scope, fc.getPostIdStream(), { openUserPage(navigationHandler, it) }, messagePipe)
        subscribe(scope, fc.getErrorStream(), { navigateToTagIfChanged(navigationHandler, activity, it) }, messagePipe)
        subscribe(scope, fc.getPaywallPlanStream(), { navigateToLink(it) }, messagePipe)
        // This one resolves the activity again at each emission instead of using the activity
        // captured above.
        subscribe(scope, fc.getShareLinkStream(), { shareContent(fragment.requireActivity(), it) }, messagePipe)
        // This is tied to lifecycleOwner rather than the VIEW scope, so clearing that scope does
        // not stop it.
        fc.getPostImageLiveData()
                .observe(lifecycleOwner, Observer { openImageDeepLink(navigationHandler, activity, it) })
    }

    private fun handleLikeChange(navigationHandler: AppNavigator, data: Pair<Long, Boolean>) {
        val (postId, isComment) = data
        // Stored as a string so it shares one form with the string post id that openVideo stores.
        selectedId = postId.toString()
        navigationHandler.openPostComments(postId, isComment)
    }

    fun handleExternalLink(externalLink: ProfileRequest) {
        buttonNavigation.navigate(externalLink.url, false)
    }

    fun showImage(navigationHandler: AppNavigator, url: String) {
        // Wraps the single URL in a one-entry image set under the key "1024".
        navigationHandler.openImageViewer(ImageVersions2(mapOf("1024" to ImageVersion2(url))))
    }

    private fun openTag(navigationHandler: AppNavigator, tag: String) {
        navigationHandler.openTag(tag)
    }

    // Opens the tag only when the toolbar isn't already showing it
    fun navigateToTagIfChanged(navigationHandler: AppNavigator, activity: Activity, tag: String) {
        // If the toolbar view is absent, title is null, which never equals the tag, so the tag
        // opens.
        val title = activity.findViewById<TextView>(R.id.toolbar_text)?.text
        if (title != tag) {
            navigationHandler.openTag(tag)
        }
    }

    private fun openImageDeepLink(navigationHandler: AppNavigator, activity: FragmentActivity, data: PostImageLink) {
        // A link with no URL is ignored, so nothing is executed.
        data.url?.let {
            val args = deepLinkArgumentsFactory.create(it, data.shareable)
            val navigation: DeepLinkNavigation = NavigationAction.create(activity, navigationHandler)
            deepLinkExecutor.execute(navigation, false, args)
        }
    }

    fun showImageGallery(navigationHandler: AppNavigator, images: Pair<ArrayList<String>, Int>) {
        val (list, position) = images
        navigationHandler.openImageGallery(list, position)
    }

    private fun showLikes(navigationHandler: AppNavigator, fragment: Fragment, title: String, likeCount: Long) {
        // Formats the like count into the likes string resource for the screen subtitle.
        val subtitle = fragment.getString(R.string.likes, likeCount)
        navigationHandler.openLikes(title, subtitle)
    }

    fun openUserPage(navigationHandler: AppNavigator, postId: Long) {
        // Uses the most recent account's id. Without an account, nothing opens.
        val userId = accountRepository.latestUserInstance()?.id?.toLong()
        if (userId != null) {
            navigationHandler.openAccountOrFriend(postId, userId)
        }
    }

    fun openLatestUserPage(navigationHandler: AppNavigator, postId: Long?) {
        val userId = accountRepository.latestUserInstance()?.id?.toLong()
        // Both ids are required. A null postId from the stream is dropped the same way as a
        // missing account.
        if (userId != null && postId != null) {
            navigationHandler.openAccountOrFriend(postId, userId)
        }
    }

    fun openVideo(navigationHandler: AppNavigator, video: VideoOpenData) {
        selectedId = video.postId
        navigationHandler.openVideoPlayer(video.videoId, video.postId, video.liked)
    }

    private fun shareContent(activity: FragmentActivity, data: Pair<WallWidgetVM, ShareLink>) {
        val holder = MemberViewHolder()
        // Reads the current LiveData values, falling back to empty strings when no author or text
        // has been posted yet.
        val name = data.first.getAuthorVM().authorLiveData.value?.name ?: ""
        val content = data.first.getParagraphVM().textLiveData.value?.toString() ?: ""
        holder.share(name, content, activity, data.second)
    }

    private fun navigateToLink(data: Triple<String, Boolean, ButtonData>?) {
        data?.let {
            // This return exits navigateToLink entirely, because let is inline, so a button
            // without a URL does nothing. The first two parts of the triple are not used.
            val link = it.third.url ?: return
            buttonNavigation.navigate(link, it.third.secret)
        }
    }
}
