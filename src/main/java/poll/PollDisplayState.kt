/*
 * Which of five screens a poll widget shows: answer selection, results, results with return,
 * hidden-results status, or closed.
 */
package poll

enum class PollDisplayState {
    SHOW_SELECTION,
    SHOW_RESULT,
    SHOW_RESULT_WITH_RETURN,
    SHOW_POLL_HIDDEN_STATUS,
    SHOW_POLL_CLOSED
}
