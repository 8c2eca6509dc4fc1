package social

import app.social.SocialActions

/**
 * The social bar's listener for a post: a like, a comment tap and a share tap.
 */
interface LoadingListener : SocialActions {
    fun onLikeClicked()
    fun onCommentClicked()
    fun onSocialClicked()

    override fun onLikeClick() = onLikeClicked()

    override fun onCommentClick() = onCommentClicked()

    override fun onShareClick() = onSocialClicked()
}
