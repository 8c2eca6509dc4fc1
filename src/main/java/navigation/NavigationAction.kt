package navigation

import androidx.fragment.app.FragmentActivity
import app.nav.AppNavigator
import app.nav.DeepLinkHandler
import uk.co.valroro.disciple.core.deeplink.DeepLinkNavigation
import uk.co.valroro.disciple.core.deeplink.IDeepLinkHandler
import uk.co.valroro.disciple.core.deeplink.INavigationHandler

/**
 * The pair a deep link is carried out with: the in-app screens through [navHandler] and the
 * account screens through [appNavigator].
 */
class NavigationAction(
    private val navHandler: IDeepLinkHandler,
    private val appNavigator: AppNavigator
) : DeepLinkNavigation {

    override fun deepLinkHandler(): IDeepLinkHandler = navHandler

    override fun navigationHandler(): INavigationHandler = appNavigator

    companion object {
        /** The activity's deep-link handler, finding its NavController when a link runs. */
        fun create(activity: FragmentActivity, appNavigator: AppNavigator): NavigationAction =
            NavigationAction(DeepLinkHandler.create(activity), appNavigator)
    }
}
