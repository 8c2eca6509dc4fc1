/*
 * Comment flags and counters where every field has a default, so an empty constructor gives false
 * flags, zero counts, and a null date and aspect ratio.
 */
package uk.co.valroro.disciple.core.repository.comments

import org.joda.time.DateTime

data class CommentMetadata (
        val edited: Boolean = false,
        val isReply: Boolean = false,
        val published_at: DateTime? = null,
        val liked: Boolean = false,
        val liked_count: Int = 0,
        val aspectRatio: Float?  = null,
        val repliesCount: Int = 0
)
