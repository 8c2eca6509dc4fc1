/*
 * Holds a poll and its options. applyQuestionResults updates the QuestionModel vote fields in
 * place, and percentageFor and hasAnyVote read them.
 */
package app.poll

import kotlin.math.abs
import org.joda.time.DateTime
import uk.co.valroro.disciple.core.service.posts.dto.QuestionDto

data class PollModel(
     val id: Long,
        val endsAt: DateTime?,
        val resultsHiddenUntilFinished: Boolean,
        val resultsHiddenUntilVoted: Boolean,
        val isPremium: Boolean,
        val questionModels: List<QuestionModel>
) {

    fun findQuestion(questionId: Long) = questionModels.find { it.id == questionId }

    fun applyQuestionResults(questions: List<QuestionDto>) {
        // Results whose id matches no question are skipped. A null count becomes 0 and a null
        // voted becomes false.
        questions.forEach { questionDto ->
            questionModels.find { it.id == questionDto.id }?.apply {
                votesCount = questionDto.votesCount ?: 0
                voted = questionDto.voted ?: false
            }
        }
    }

    /**
     * A poll without endsAt never counts as expired.
     */
    val isExpired: Boolean
        get() = endsAt?.isBeforeNow ?: false

    fun percentageFor(option: QuestionModel): Float {
        val question = findQuestion(option.id)
        if (question != null) {
            val questionVotes = abs(question.votesCount)
            // The share is a fraction of the summed absolute counts: votes 3 and 1 give 0.75 for
            // the first.
            val totalVotes = questionModels.fold(0, { acc, option -> acc + abs(option.votesCount) })

            if (totalVotes == 0) return 0.0f

            return (questionVotes / totalVotes.toDouble())
                .toFloat()
        }
        // Also 0 when the option's id is not in this poll.
        return 0.0f
    }

    val formattedEndsAt: String
        get() =  dateFormat.print(endsAt)

    fun hasAnyVote(): Boolean {
        return questionModels.any { it.voted }
    }
}
