/*
 * Holds an optional image URL and whether it may be shared, defaulting to false.
 */
package uk.co.valroro.disciple.core.repository.posts

data class PostImageLink(
    val url: String? = null,
    val shareable: Boolean = false
)
