/*
 * Holds one question, its result fraction and a results flag, and publishes them as a
 * PollItemViewData on state whenever any of them changes. PollViewModel supplies the voted and
 * showPaywall callbacks; vote and retryVote both pass the current question to voted.
 */
package poll

import androidx.lifecycle.MutableLiveData
import app.poll.QuestionModel

data class PollItemWidgetVM(
    private val voted: (QuestionModel) -> Unit,
    private val showPaywall: () -> Unit
) {
    private var question: QuestionModel? = null
    private var percent: Float = 0f
    private var showResults = false
    val state = MutableLiveData<PollItemViewData>()

    fun showPaywall() {
        showPaywall.invoke()
    }

    fun vote() {
        question?.let(voted)
    }

    fun retryVote() {
        question?.let(voted)
    }

    fun showResultsNow() {
        showResults = true
        publishState()
    }

    fun hideResults() {
        showResults = false
        publishState()
    }

    fun bindQuestion(questionModel: QuestionModel, percent: Float) {
        question = questionModel
        this.percent = percent
        publishState()
    }

    fun publishState() {
        // Nothing is published until bindQuestion sets a question, so earlier flag changes are
        // only stored; setting value requires the main thread.
        val currentQuestion = question ?: return
        state.value = PollItemViewData(
            content = currentQuestion.question,
            voted = currentQuestion.voted,
            percent = percent,
            showResults = showResults,
            isPremium = currentQuestion.isPremium
        )
    }

}
