/*
 * Holds a share URL, post id and code, all nullable, with no defaults.
 */
package uk.co.valroro.disciple.core.service.posts.dto

data class ShareLinkDto(
    val url: String?,
    val postId: Long?,
    val code: String?
)
