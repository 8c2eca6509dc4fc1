package uk.co.valroro.disciple.core.repository.posts.model.entity

/**
 * The public link of a post, as the share endpoint returns it.
 */
data class ShareLink(
    val url: String?,
    val postId: Long?,
    val code: String?
)
