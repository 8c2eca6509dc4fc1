/*
 * Describes one media item by id, kind and URL, with dimensions optional.
 */
package uk.co.valroro.disciple.core.repository.posts

data class PostMedia(val id: String, val type: PostMediaType, val url: String, val width: Int? = null, val height: Int? = null)
