/*
 * Handles taps on a web post shown in a RecyclerView feed. setPostElementWeb must be called first;
 * handleClick then builds deep-link arguments from the post's link and sharing flag. HTTP requests
 * open the in-app web view, and every other type goes to the deep-link executor with navigators
 * built from the hosting activity. It then logs a feed action event and, one second later, scrolls
 * the list back to the top.
 */
package app.feed.immersive

import android.view.View
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.nav.AppNavigator
import app.nav.DeepLinkHandler
import navigation.NavigationAction
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.deeplink.DeepLinkArgumentsFactory
import uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor
import uk.co.valroro.disciple.core.deeplink.DeepLinkRequestType
import uk.co.valroro.feature.analytics.AnalyticsEventsFacade
import uk.co.valroro.feature.analytics.FeedType
import uk.co.valroro.feature.webview.WebViewFragment
import view.findFragmentActivityFor
import java.util.concurrent.TimeUnit

class WebPostViewHolder(
    view: View,
    private val layoutManager: LinearLayoutManager,
    private val deepLinkExecutor: DeepLinkExecutor,
    private val analyticsEventsFacade: AnalyticsEventsFacade,
    private val navigationHandler: AppNavigator,
    private val deepLinkArgumentsFactory: DeepLinkArgumentsFactory
) : RecyclerView.ViewHolder(view) {

    /**
     * Set only through setPostElementWeb; calling handleClick before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var postElementWeb: PostElementWeb

    fun setPostElementWeb(postElementWeb: PostElementWeb) {
        this.postElementWeb = postElementWeb
    }

    fun handleClick() {
        val arguments = deepLinkArgumentsFactory.create(postElementWeb.link, postElementWeb.canShare)
        // A null link becomes an empty URL in the web view arguments.
        if (arguments.type === DeepLinkRequestType.HTTP) {
            navigationHandler.openWebView(
                WebViewFragment.Args(
                    postElementWeb.link.orEmpty(),
                    allowSharing = postElementWeb.canShare
                )
            )
        } else {
            // If no enclosing FragmentActivity is found, the method returns here and skips both
            // the analytics event and the scroll.
            val activity = itemView.findFragmentActivityFor() ?: return
            val hostFragment = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
            // Null when the nav host fragment is absent; that null controller is still passed to
            // DeepLinkHandler.create.
            val navController = hostFragment?.findNavController()
            deepLinkExecutor.execute(
                NavigationAction(DeepLinkHandler.create(activity, navController), AppNavigator.create(activity)),
                isDeepLink = false,
                deepLink = arguments
            )
        }
        analyticsEventsFacade.postFeedActionButton(
            postId = postElementWeb.getStableId(),
            feedType = FeedType.group,
            feedKey = postElementWeb.groupKey.orEmpty()
        )
        // The scroll runs 1000 ms after the click and is posted on the item view.
        itemView.postDelayed({ layoutManager.scrollToPosition(0) }, TimeUnit.SECONDS.toMillis(1))
    }
}
