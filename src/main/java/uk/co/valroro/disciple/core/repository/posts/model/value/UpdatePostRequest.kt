/*
 * Holds the editable fields of a post; only content, wall and scheduledAt may be null, and
 * mentions starts as an empty mutable list.
 */
package uk.co.valroro.disciple.core.repository.posts.model.value

import java.time.ZonedDateTime

data class UpdatePostRequest(
    val content: String? = null,
    val subscriberOnly: Boolean = false,
    val sharingDisabled: Boolean = false,
    val wall: String? = null,
    val mentions: MutableList<Long> = mutableListOf(),
    val scheduledAt: ZonedDateTime? = null)
