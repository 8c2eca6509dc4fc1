/*
 * Social button callbacks; each defaults to a no-op, so implement only what is needed.
 */
package app.social

interface SocialActions {
    fun onShareClick() {}
    fun onLikeClick() {}
    fun onLikeToggled(liked: Boolean) {}
    fun onCommentClick() {}
}
