package uk.co.valroro.disciple.core.repository.posts.model.entity

/**
 * The public link a post is shared by; any part may be missing from the backend's answer.
 */
data class ShareLink(
    val url: String?,
    val postId: Long?,
    val code: String?
)
