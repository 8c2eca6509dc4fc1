/*
 * Turns each IDeepLinkHandler request into a URI made of baseDeeplinkUrl plus a route, and hands
 * it to navigate. The landing, web view and premium requests are the exceptions: they switch a
 * bottom-navigation tab, open a web view through AppNavigator, or show a snackbar or the paywall.
 * navigate either moves the activity's NavController at once, clearing the stack down to the graph
 * start, or, for push-originated requests, first selects the notifications tab and navigates after
 * a short main-thread delay. Instances come from Factory.create, which pulls the repositories and
 * paywall factory out of Hilt.
 */
package app.nav

import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.NavDeepLinkRequest
import androidx.navigation.NavOptions
import app.divider.SnackbarHelper
import app.navigation.navigateToUriSafely
import app.ui.window.findNavController2
import com.google.android.material.bottomnavigation.BottomNavigationView
import dagger.hilt.EntryPoints
import paywall.PaywallNavigation
import timber.log.Timber
import uk.co.valroro.actionbar.LeftIconMode
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.deeplink.IDeepLinkHandler
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.repository.subscription.SubscriptionRepository
import uk.co.valroro.disciple.core.service.config.dto.SectionDto
import uk.co.valroro.domain.friendsandfollowers.FriendsListType
import uk.co.valroro.feature.webview.WebViewFragment

class DeepLinkHandler(
    val context: FragmentActivity,
    val appRepository: AppRepository,
    val paywallNavigationFactory: PaywallNavigation.Factory,
    val subscriptionRepository: SubscriptionRepository,
    val navController: NavController?
) : IDeepLinkHandler {
    /**
     * Built on the first showPaywall call, so a handler that never shows the paywall never creates
     * a navigator; NONE mode does no locking, so that first access should happen on one thread.
     */
    private val paywallNavigator by lazy(LazyThreadSafetyMode.NONE) { paywallNavigationFactory.fromActivity(context) }

    var baseDeeplinkUrl: String = "deeplink://"
    /**
     * Called anew on every openPremium from a subscriber, so the default creates a fresh
     * SnackbarHelper each time; assign another lambda to supply a different helper.
     */
    var toastProvider: () -> SnackbarHelper = { SnackbarHelper(context) }


    /**
     * Factory.create reads these three services with EntryPoints.get on the application context.
     */
    interface Dependencies {
        val appRepository: AppRepository
        val paywallNavigationFactory: PaywallNavigation.Factory
        val subscriptionRepository: SubscriptionRepository
    }

    /**
     * Builder object used to construct a [DeepLinkHandler] from an Activity.
     */
    companion object Factory {
        /**
         * When navController is left null, delayed push navigation falls back to
         * findNavController2 on the activity.
         */
        fun create(context: FragmentActivity, navController: NavController? = null): DeepLinkHandler {
            val services: Dependencies = EntryPoints.get(context.applicationContext, Dependencies::class.java)
            return DeepLinkHandler(
                context,
                services.appRepository,
                services.paywallNavigationFactory,
                services.subscriptionRepository,
                navController
            )
        }
    }

    /**
     * fromPush is ignored; the only effect is selecting the home tab, and nothing happens if the
     * activity has no bottom navigation view.
     */
    override fun openLanding(fromPush: Boolean) {
        context.findViewById<BottomNavigationView>(R.id.bottom_nav_view)?.let {
            it.selectedItemId = R.id.home
        }

    }

    override fun openGroupDashboard(fromPush: Boolean) {
        navigate(Uri.parse(baseDeeplinkUrl + "groupdashboard"), fromPush)
    }

    override fun openFMConversation(conversationId: Long, fromPush: Boolean) {
        navigate(Uri.parse(baseDeeplinkUrl + "messages/$conversationId"), fromPush)
    }

    override fun openMembersDirectory(fromPush: Boolean) {
        navigate(Uri.parse(baseDeeplinkUrl + "members"), fromPush)
    }

    override fun openFM(
        currentTab: Int,
        fromPush: Boolean
    ) {
        navigate(Uri.parse(baseDeeplinkUrl + "fm/$currentTab"), fromPush)
    }

    /**
     * Null and empty stream ids both take the bare live route.
     */
    override fun openLive(fromPush: Boolean, streamId: String?) {
        if (streamId.isNullOrEmpty()) {
            navigate(Uri.parse(baseDeeplinkUrl + "live"), fromPush)
        } else {
            navigate(Uri.parse(baseDeeplinkUrl + "live/${streamId}"), fromPush)
        }
    }

    override fun openOneFeed(fromPush: Boolean)
    {
        // If the configured home section is itself the one feed, opening the landing tab shows it;
        // a missing home section falls through to the group route.
        val homeSection = appRepository.appSections().home()
        if(homeSection?.type == SectionDto.SectionType.onefeed)
            return openLanding(fromPush)
        else
            navigate(Uri.parse(baseDeeplinkUrl + "group/onefeed"), fromPush)
    }

    override fun openPost(postId: String, fromPush: Boolean) {
        // Uses the same post/{id}/comments/{commentId} route as openComment, with -1 in the
        // comment slot.
        navigate(Uri.parse(baseDeeplinkUrl + "post/$postId/comments/-1"), fromPush)
    }

    override fun openEvent(eventId: Long, fromPush: Boolean) {
        navigate(Uri.parse(baseDeeplinkUrl + "event/$eventId"), fromPush)
    }

    override fun openEvents(fromPush: Boolean) {
        navigate(Uri.parse(baseDeeplinkUrl + "events"), fromPush)
    }

    override fun openMusicTrack(albumId: Long, fromPush: Boolean) {
        navigate(Uri.parse(baseDeeplinkUrl + "music/$albumId"), fromPush)
    }

    override fun openArticle(articleId: Long, fromPush: Boolean) {
        navigate(Uri.parse(baseDeeplinkUrl + "articles/$articleId//true"), fromPush)
    }

    override fun openGroup(groupId: String, fromPush: Boolean) {
        navigate(Uri.parse(baseDeeplinkUrl + "group/$groupId"), fromPush)
    }

    override fun openGroupImmersive(groupId: String, fromPush: Boolean) {
        navigate(Uri.parse(baseDeeplinkUrl + "groupImmersive/$groupId"), fromPush)
    }

    override fun openSearch(query: String, fromPush: Boolean) {
        // An empty query selects the route without a query segment; openMembersSearch below
        // follows the same rule.
        if (query.isEmpty()) {
            navigate(Uri.parse(baseDeeplinkUrl + "search"), fromPush)
        } else {
            navigate(Uri.parse(baseDeeplinkUrl + "search/$query"), fromPush)
        }
    }

    override fun openMembersSearch(query: String, fromPush: Boolean) {
        if (query.isEmpty()) {
            navigate(Uri.parse(baseDeeplinkUrl + "search/members"), fromPush)
        } else {
            navigate(Uri.parse(baseDeeplinkUrl + "search/members/$query"), fromPush)
        }
    }

    override fun openComment(postId: String, commentId: String, fromPush: Boolean) {
        navigate(Uri.parse(baseDeeplinkUrl + "post/$postId/comments/$commentId"), fromPush)
    }

    override fun openArchive(id: Long, archiveSectionTag: String, fromPush: Boolean) {
        // The string form of LeftIconMode.BACK becomes the last path segment.
        navigate(Uri.parse(baseDeeplinkUrl + "archive/$archiveSectionTag/$id/${LeftIconMode.BACK}"), fromPush)
    }

    /**
     * Does not go through navigate: fromPush is ignored and the page opens through AppNavigator
     * rather than the navigation graph.
     */
    override fun openWebView(url: String, fromPush: Boolean) {
        val args = WebViewFragment.Args(
            url ?: ""
        )
        AppNavigator.create(context).openWebView(args)
    }

    /**
     * Has no push flag, so navigate takes its default of false and uses the activity's controller
     * directly.
     */
    override fun openFriendsAndFollowersFollowers() {
        navigate(
            Uri.parse("${baseDeeplinkUrl}friendsAndFollowers/${FriendsListType.FOLLOWERS}")
        )
    }

    override fun openPremium(fromPush: Boolean) {
        if (subscriptionRepository.isSubscribed()) {
            toastProvider().showResource(R.string.you_are_subscriber)
        } else {
            showPaywall()
        }
    }

    private fun showPaywall() {
        paywallNavigator.launch()
    }

    private fun navigate(uri: Uri, fromPushNotification: Boolean = false) {
        // Push-originated links go through the notifications tab with a delayed navigation;
        // everything else navigates at once.
        if (fromPushNotification) {
            openNotifications(uri)
        } else {
            // Nothing happens when the activity yields no NavController. Popping to the graph
            // start without removing it leaves the target directly above the start destination on
            // the back stack.
            context.findNavController2()?.apply {
                val options = NavOptions.Builder()
                    .setPopUpTo(graph.startDestination, false)
                    .build()

                val navUri = NavDeepLinkRequest.Builder.fromUri(uri).build()

                // NavController throws IllegalArgumentException when no destination matches the
                // request; such links are only logged.
                try {
                    navigate(navUri, options)
                } catch (e: IllegalArgumentException) {
                    Timber.e(e, "Unsupported deep link")
                }
            }
        }
    }

    private fun openNotifications(uri: Uri) {
        context.findViewById<BottomNavigationView>(R.id.bottom_nav_view)?.let {
            it.selectedItemId = R.id.notifications
        }

        // Navigate shortly after selecting the notifications tab
        Handler(Looper.getMainLooper()).postDelayed({
            // Determine the NavController to use
            val controller = navController ?: context.findNavController2()
            // The controller is chosen when the runnable runs, at least 10 ms after the tab
            // selection, preferring the one passed to the constructor.
            controller?.navigateToUriSafely(uri)
        }, 10)
    }
}
