/*
 * Describes a post's action button; only id and secret lack defaults.
 */
package uk.co.valroro.disciple.core.repository.posts

data class PostActionButton(
    val id: Int,
    val text: String? = null,
    val url: String? = null,
    val secret: Boolean,
    val productName: String? = null
)
