/*
 * Holds a post's outbound link URL and whether it is sponsored.
 */
package app.feed2

data class ExternalLink(
    val postId: String,
    val url: String,
    val sponsored: Boolean,
)
