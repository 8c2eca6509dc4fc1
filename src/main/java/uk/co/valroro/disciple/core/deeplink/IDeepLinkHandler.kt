/*
 * Declares the navigation callbacks for deep-link targets, one per screen, each taking the ids or
 * query text it needs plus whether to clear the back stack.
 */
package uk.co.valroro.disciple.core.deeplink

interface IDeepLinkHandler {
    fun openWebView(url: String, clearBackStack: Boolean = false)
    /**
     * path follows a defaulted parameter, so a caller passing it by position must also pass
     * clearBackStack, or name it.
     */
    fun openLive(clearBackStack: Boolean = false, path: String?)
    fun openComment(postId: String, commentId: String, clearBackStack: Boolean = false)
    fun openPost(id: String, clearBackStack: Boolean = false)
    fun openArticle(id: Long, clearBackStack: Boolean = false)
    /**
     * Unlike most methods here, openOneFeed, openPremium and openLanding give clearBackStack no
     * default, so callers must always supply it.
     */
    fun openOneFeed(clearBackStack: Boolean)
    fun openSearch(query: String, clearBackStack: Boolean = false)
    fun openFM(id: Int, clearBackStack: Boolean = false)
    fun openFMConversation(id: Long, clearBackStack: Boolean = false)
    fun openMembersSearch(query: String, clearBackStack: Boolean = false)
    fun openEvents(clearBackStack: Boolean = false)
    fun openEvent(id: Long, clearBackStack: Boolean = false)
    fun openPremium(clearBackStack: Boolean)
    fun openFriendsAndFollowersFollowers()
    fun openArchive(id: Long = -1, path: String = "", clearBackStack: Boolean = false)
    fun openLanding(clearBackStack: Boolean)
    fun openGroup(id: String, clearBackStack: Boolean = false)
    fun openGroupImmersive(id: String, clearBackStack: Boolean = false)
    fun openMembersDirectory(clearBackStack: Boolean = false)
    fun openMusicTrack(id: Long = -1, clearBackStack: Boolean = false)
    fun openGroupDashboard(clearBackStack: Boolean = false)
}
