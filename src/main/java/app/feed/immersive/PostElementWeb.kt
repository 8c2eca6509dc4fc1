/*
 * Post element for a web link, with group, sharing, sponsorship and button flags.
 */
package app.feed.immersive

data class PostElementWeb(
    override val postId: String,
    val link: String?,
    val groupKey: String?,
    val canShare: Boolean,
    val sponsored: Boolean,
    val actionButtonSecret: Boolean,
) : WallItem(postId)
