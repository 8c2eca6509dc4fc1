/*
 * Routes highlight clicks in comment text to the hashtag and user handlers.
 */
package app.actions

import highlight.HighlightListener

/**
 * Taps inside a comment's text (hashtags and mentioned users) and the host's detach. Hashtag
 * highlights arrive as text clicks and mention highlights as link clicks with the user's id.
 */
interface ActionsBase : HighlightListener {
    fun onHashTagClick(hashTag: String)
    fun onUserIdClick(userId: Long)
    fun onDetach()

    override fun onTextClicked(text: String) = onHashTagClick(text)

    override fun onLinkClicked(id: Long) = onUserIdClick(id)

    /**
     * By default a show-more request does nothing; an implementer overrides this to react to it.
     */
    override fun onShowMoreRequested() = Unit
}
