/*
 * Widget state snapshot holding the per-question view models and an optional end date.
 */
package poll

data class PollWidgetUiData(
    val state: PollDisplayState,
    val questions: Map<Long, PollItemWidgetVM>,
    val endDate: String? = null
) {
    val isSelection: Boolean
        get() = state == PollDisplayState.SHOW_SELECTION
}
