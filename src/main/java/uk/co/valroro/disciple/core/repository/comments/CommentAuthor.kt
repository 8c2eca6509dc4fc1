/*
 * Comment author entity, in which avatar is the only mutable field and may be null.
 */
package uk.co.valroro.disciple.core.repository.comments

import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

data class CommentAuthor(
        override val id: String,
        val displayName: String,
        val verified: Boolean,
        var avatar: String?) : WithEntityId
