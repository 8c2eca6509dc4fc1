/*
 * Callbacks PollViewModel raises to request a vote or the paywall.
 */
package poll

interface PollListener {
    fun onVote(viewModel: PollViewModel, questionId: Long)
    fun onShowPaywall()
}
