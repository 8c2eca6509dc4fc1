package uk.co.valroro.disciple.core.deeplink

/**
 * Screen launches that deep-link handling delegates to; id may be null when only a badge id is known.
 */
interface INavigationHandler {
    fun startFriendAccountActivity(id: Long?, clearBackStack: Boolean = false, badgeId: String? = null)
    fun startMusicPagerActivity()
    fun startAccountActivity()
}
