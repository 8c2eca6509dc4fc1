/*
 * Holds a poll's settings and questions and works out whether it is finished and whether the
 * member has voted.
 */
package uk.co.valroro.disciple.core.repository.posts.model.entity

import org.joda.time.DateTime
import uk.co.valroro.disciple.core.repository.posts.PostQuestion

/**
 * A post's poll as the display state reads it: finished once its end time has passed, voted once
 * any of its answers carries the member's vote.
 */
data class Poll(
    val id: Long,
    val endAt: DateTime?,
    val resultsHiddenUntilFinished: Boolean = false,
    val resultsHiddenUntilVoted: Boolean = false,
    val questions: List<PostQuestion> = emptyList()
) {
    /**
     * With no end time the poll is never finished. The check reads the device clock each time it
     * runs.
     */
    val isFinished: Boolean
        get() = endAt?.isBeforeNow ?: false

    fun hasVoted(): Boolean = questions.any { it.voted }
}
