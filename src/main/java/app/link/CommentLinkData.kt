/*
 * A comment's link preview; only title and description may be null.
 */
package app.link

data class CommentLinkData(
    val title: String?,
    val description: String?,
    val imageUrl: String,
    val url: String
)
