/*
 * Published poll mode with its item models and optional end date.
 */
package poll

data class PollWidgetUiData(
    val state: PollState,
    val questions: Map<Long, PollItemWidgetVM>,
    val endDate: String? = null
) {
    val isSelection: Boolean
        get() = state == PollState.SHOW_SELECTION
}
