/*
 * Orders screen elements by ascending timestamp. compareValues ranks null below any non-null
 * value, and equal timestamps compare as 0.
 */
package uk.co.valroro.disciple.core.repository.comments.model

import java.util.Comparator

import uk.co.valroro.disciple.core.repository.comments.CommentsScreenElement

class MergeCommentsComparator : Comparator<CommentsScreenElement> {
    override fun compare(o1: CommentsScreenElement, o2: CommentsScreenElement): Int =
            compareValues(o1.timestamp, o2.timestamp)
}
