/*
 * Display modes PollViewModel chooses between; each has its own show method.
 */
package poll

enum class PollState {
    SHOW_SELECTION,
    SHOW_RESULT,
    SHOW_RESULT_WITH_RETURN,
    SHOW_POLL_HIDDEN_STATUS,
    SHOW_POLL_CLOSED
}
