/*
 * Carries a post report: the reason, the post's id and a block flag.
 */
package uk.co.valroro.disciple.core.repository.posts

data class ReportPostRequest(
    val reason: String,
    val postId: String,
    val block: Boolean
)
