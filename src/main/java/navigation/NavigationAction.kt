/*
 * Pairs two handlers behind DeepLinkNavigation. The getters hand back the objects given to the
 * constructor, unchanged, so callers reach them only through the interface types. create builds
 * the deep-link handler from a FragmentActivity and takes the navigator as given.
 */
package navigation

import androidx.fragment.app.FragmentActivity
import app.nav.AppNavigator
import app.nav.DeepLinkHandler
import uk.co.valroro.disciple.core.deeplink.DeepLinkNavigation
import uk.co.valroro.disciple.core.deeplink.IDeepLinkHandler
import uk.co.valroro.disciple.core.deeplink.INavigationHandler

/**
 * Carries out a deep link in an activity: in-app screens through the deep-link handler, account
 * screens through the app navigator.
 */
class NavigationAction(
    private val navHandler: IDeepLinkHandler,
    private val appNavigator: AppNavigator
) : DeepLinkNavigation {

    override fun deepLinkHandler(): IDeepLinkHandler = navHandler

    /**
     * The AppNavigator is returned as INavigationHandler, so it must implement that interface.
     */
    override fun navigationHandler(): INavigationHandler = appNavigator

    companion object {
        /**
         * The deep-link handler finds the activity's nav controller when it navigates.
         */
        fun create(activity: FragmentActivity, navigationHandler: AppNavigator): NavigationAction =
            NavigationAction(DeepLinkHandler.create(activity), navigationHandler)
    }
}
