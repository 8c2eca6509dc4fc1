package profile

/**
 * A link opened from a post: the post's id, the URL and whether the post was shown interactive.
 */
data class ProfileRequest(
    val postId: String,
    val url: String,
    val interactive: Boolean
)
