/*
 * Orders two replies by publishedAtComparable, oldest first when used to sort ascending.
 */
package uk.co.valroro.disciple.core.repository.comments.model

import uk.co.valroro.disciple.core.repository.comments.CommentV2

internal object RepliesByPublishedAt : (CommentV2, CommentV2) -> Int {
    override fun invoke(first: CommentV2, second: CommentV2): Int =
        first.publishedAtComparable.compareTo(second.publishedAtComparable)
}
