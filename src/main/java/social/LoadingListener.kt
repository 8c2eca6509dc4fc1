/*
 * Gives each SocialActions callback a default body that forwards to one of the four abstract
 * methods, so an implementer overrides only those four and the liked flag passes through
 * unchanged.
 */
package social

import app.social.SocialActions

/**
 * The social bar's listener for a post, in the post controller's terms: a like toggle is passed on
 * as onFocusChanged, a long press on like (the likers) as onCommentClicked, a share tap as
 * onLikeClicked and a comment tap as onSocialClicked.
 */
interface LoadingListener : SocialActions {
    fun onLikeClicked()
    fun onCommentClicked()
    fun onSocialClicked()
    fun onFocusChanged(focused: Boolean)

    override fun onLikeToggled(liked: Boolean) = onFocusChanged(liked)

    override fun onLikeClick() = onCommentClicked()

    override fun onShareClick() = onLikeClicked()

    override fun onCommentClick() = onSocialClicked()
}
