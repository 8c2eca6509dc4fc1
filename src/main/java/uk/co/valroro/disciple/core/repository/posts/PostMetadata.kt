/*
 * Holds a post's wall, public URL, counters and interaction flags. Every flag defaults to false
 * and the group fields default to null, while the counts and URL must be supplied.
 */
package uk.co.valroro.disciple.core.repository.posts

import org.joda.time.DateTime

/**
 * comments_count is the only var, so it can change on an existing instance.
 */
data class PostMetadata(
  val wall: String,
  val edited: Boolean = false,
  val exclusive: Boolean = false,
  val published_at: DateTime? = null,
  val public_url: String,
  val sponsored: Boolean = false,
  val liked: Boolean = false,
  val likeable: Boolean = false,
  val liked_count: Int,
  val commentable: Boolean = false,
  var comments_count: Int,
  val share_links_count: Int,
  val shareable: Boolean = false,
  val reportable: Boolean = false,
  val groupKey: String? = null,
  val groupName: String? = null
)
