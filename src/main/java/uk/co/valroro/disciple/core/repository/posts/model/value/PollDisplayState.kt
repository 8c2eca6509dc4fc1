/*
 * Maps a poll to one of five display states by checking rules in a fixed order, so a finished poll
 * shows FINISHED whatever its hiding flags say.
 */
package uk.co.valroro.disciple.core.repository.posts.model.value

import uk.co.valroro.disciple.core.repository.posts.model.entity.Poll
import androidx.annotation.Keep

@Keep
enum class PollDisplayState {
    VOTE_FOR, VOTED_RESULTS, CANT_SEE_RESULTS_UNTIL_VOTE, FINISHED, VOTED_NO_RESULTS;

    companion object {
        fun decideState(poll: Poll): PollDisplayState {
            val resultsHiddenUntilFinished = poll.resultsHiddenUntilFinished
            val resultsHiddenUntilVoted = poll.resultsHiddenUntilVoted

            if (poll.isFinished) return FINISHED
            // The !isFinished tests are already implied by the return above; hiding until finished
            // applies whether or not the user voted.
            if (resultsHiddenUntilFinished && !poll.isFinished && poll.hasVoted()) return VOTED_NO_RESULTS
            if (resultsHiddenUntilFinished && !poll.isFinished && !poll.hasVoted()) return CANT_SEE_RESULTS_UNTIL_VOTE
            // Reached only when results are not hidden until finished, so a voter on a
            // hidden-until-voted poll falls through to VOTED_RESULTS.
            if (resultsHiddenUntilVoted && !poll.hasVoted()) return CANT_SEE_RESULTS_UNTIL_VOTE
            if (poll.hasVoted()) return VOTED_RESULTS

            return VOTE_FOR
        }
    }
}
