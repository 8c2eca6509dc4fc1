package uk.co.valroro.disciple.core.deeplink

/**
 * Where a deep link is carried out: the screens it opens through the deep-link handler and the
 * account screens it starts through the navigation handler.
 */
interface DeepLinkNavigation {
    fun deepLinkHandler(): IDeepLinkHandler
    fun navigationHandler(): INavigationHandler
}
