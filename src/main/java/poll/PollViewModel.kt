/*
 * Coordinates a whole poll. setPoll builds one PollItemWidgetVM per question, keyed by id, and
 * picks a starting display mode. Mode changes go through updateState, which resolves a PollState,
 * publishes it on uiState with the question map and then moves each item into results or
 * selection. Item clicks come back through voted, which reaches the listener only while selection
 * is shown and otherwise raises paywallEvent. applyVoteResult merges server results, rebinds each
 * item and re-resolves the mode as voted.
 */
package poll

import androidx.lifecycle.MutableLiveData
import app.poll.PollModel
import app.poll.QuestionModel
import poll.PollState.*
import uk.co.valroro.disciple.core.service.posts.dto.PollVoteResponseDto

class PollViewModel(private val listener: PollListener? = null) {
    private var pollData: PollModel? = null
    val uiState = MutableLiveData<PollWidgetUiData>()
    val paywallEvent = MutableLiveData<Boolean>()
    /**
     * Insertion-ordered, so items keep the poll's question order; every published PollWidgetUiData
     * holds this same instance.
     */
    private val questionVms = linkedMapOf<Long, PollItemWidgetVM>()

    fun refresh() {
        updateState(false)
    }

    fun applyVoteResult(result: PollVoteResponseDto) {
        val poll = pollData ?: return
        // Does nothing before setPoll; a missing question list is treated as empty.
        poll.applyQuestionResults(result.poll.questions.orEmpty())

        // Questions with no item model are skipped.
        poll.questionModels.forEach { question ->
            questionVms[question.id]?.bindQuestion(question, poll.percentageFor(question))
        }
        updateState(hasVoted = true)
    }

    fun onCloseRequested() {
        // The closed check reads the premium flag, so closing a premium poll opens the paywall.
        if (isPollClosed()) {
            listener?.onShowPaywall()
        } else {
            val actualState = uiState.value ?: return
            // Leaving a results mode re-resolves as not voted, which gives SHOW_SELECTION unless
            // the poll has expired; from any other mode it re-resolves as voted.
            updateState(hasVoted = !(actualState.state == SHOW_RESULT || actualState.state == SHOW_RESULT_WITH_RETURN))

            // Tested against the mode from before the update.
            if (actualState.state == SHOW_POLL_CLOSED || actualState.state == SHOW_POLL_HIDDEN_STATUS) {
                paywallEvent.value = true
            }
        }
    }

    fun setPoll(poll: PollModel) {
        this.pollData = poll
        // Item models are rebuilt, so views must be bound again to the new ones.
        questionVms.clear()
        poll.questionModels.forEach { question ->
            questionVms[question.id] = PollItemWidgetVM(
                voted = this::voted,
                showPaywall = { listener?.onShowPaywall() }
            ).apply {
                bindQuestion(question, poll.percentageFor(question))
            }
        }
        // Any existing vote makes the first mode resolve as voted.
        updateState(poll.hasAnyVote())
    }

    fun showHiddenStatus() {
        // Only this mode carries the end date; it leaves each item's results flag unchanged.
        val data = PollWidgetUiData(SHOW_POLL_HIDDEN_STATUS, questionVms, pollData?.formattedEndsAt)
        uiState.value = data
    }

    fun isPollClosed(): Boolean {
        // With no poll set, this counts as not closed.
        return pollData?.isPremium ?: false
    }

    fun showClosed() {
        uiState.value = PollWidgetUiData(SHOW_POLL_CLOSED, questionVms)
        disableVotes()
    }

    fun disableVotes() {
        // Each item republishes, so bound views switch to their results child.
        questionVms.forEach { it.value.showResultsNow() }
    }

    fun enableVotes() {
        questionVms.forEach { it.value.hideResults() }
    }

    fun showResults() {
        uiState.value = PollWidgetUiData(SHOW_RESULT, questionVms)
        disableVotes()
    }

    fun showResultsWithReturn() {
        uiState.value = PollWidgetUiData(SHOW_RESULT_WITH_RETURN, questionVms)
        disableVotes()
    }

    fun showSelection() {
        uiState.value = PollWidgetUiData(SHOW_SELECTION, questionVms )
        enableVotes()
    }

    internal fun updateState(hasVoted: Boolean) {
        // Does nothing before setPoll.
        val poll = pollData ?: return

        when (resolveState(poll, hasVoted)) {
            SHOW_SELECTION -> showSelection()
            SHOW_RESULT -> showResults()
            SHOW_RESULT_WITH_RETURN -> showResultsWithReturn()
            SHOW_POLL_HIDDEN_STATUS -> showHiddenStatus()
            SHOW_POLL_CLOSED -> showClosed()
        }
    }

    // Chooses what the widget shows from the poll's result visibility rules and whether a vote just happened.
    private fun resolveState(poll: PollModel, hasVoted: Boolean): PollState {
        val byPollFinished = poll.resultsHiddenUntilFinished
        val byVote = poll.resultsHiddenUntilVoted

        // The first matching branch wins. For example, with results hidden until finished, no
        // hiding until voted, no prior votes and a fresh vote, the fourth branch gives
        // SHOW_RESULT_WITH_RETURN. With no hiding rules, existing votes and a fresh vote, the else
        // branch gives SHOW_RESULT.
        return when {
            // Premium polls stay in selection, even when expired.
            poll.isPremium -> SHOW_SELECTION
            poll.isExpired -> SHOW_POLL_CLOSED
            byPollFinished && !poll.isExpired && poll.hasAnyVote() -> if (hasVoted) SHOW_POLL_HIDDEN_STATUS else SHOW_SELECTION
            byPollFinished && !poll.isExpired && !poll.hasAnyVote() -> if (!byVote && hasVoted) SHOW_RESULT_WITH_RETURN else SHOW_SELECTION
            byVote && !poll.hasAnyVote() -> SHOW_SELECTION
            // With no hiding rules, a first vote on an unvoted poll shows results with a return
            // option.
            !byPollFinished && !byVote && !poll.hasAnyVote() && hasVoted -> SHOW_RESULT_WITH_RETURN
            else -> if (hasVoted) SHOW_RESULT else SHOW_SELECTION
        }
    }

    private fun voted(question: QuestionModel) {
        // Clicks before setPoll are dropped.
        pollData ?: return
        val state = uiState.value

        // A missing state or any mode other than selection raises the paywall event instead of
        // voting.
        if (state != null && state.isSelection) {
            listener?.onVote(this, question.id)
        } else {
            paywallEvent.value = true
        }
    }
}
