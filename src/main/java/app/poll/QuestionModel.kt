/*
 * One poll option; voted and votesCount are mutable so PollModel can apply results.
 */
package app.poll

data class QuestionModel(
     val id: Long,
     val question: String,
        var voted: Boolean,
        var votesCount: Int,
        val isPremium: Boolean
)
