/*
 * Describes who wrote a post; id satisfies WithEntityId, avatar and badges stay mutable, and
 * badges default to an empty list rather than null.
 */
package uk.co.valroro.disciple.core.repository.posts

import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId
import uk.co.valroro.disciple.core.kernel.model.value.Badge
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi

data class PostAuthor(
    override val id: String,
    val displayName: String,
    val verified: Boolean,
    var avatar: ImageFromApi?,
    var badges: List<Badge> = emptyList()
) : WithEntityId
