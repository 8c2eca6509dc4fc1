/*
 * Button state that is immutable except for the two progress flags, which are var and can change
 * in place.
 */
package app.social

data class SocialState(
    val commentVisible: Boolean = true,
    val commentEnabled: Boolean = true,
    val commentCount: Long = 0L,
    var shareProgressVisible: Boolean = false,
    val shareEnabled: Boolean = true,
    var likeProgressVisible: Boolean = false,
    val likeEnabled: Boolean = true,
    val liked: Boolean = false,
    val likeCount: Long = 0L,
)
