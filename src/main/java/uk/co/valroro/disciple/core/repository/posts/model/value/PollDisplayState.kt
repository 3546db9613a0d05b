/*
 * Reordering the constants changes their ordinals, which must keep matching the order of the
 * views.
 */
package uk.co.valroro.disciple.core.repository.posts.model.value

/**
 * Which message a poll shows under its answers. The order is the order of the views that show them.
 */
enum class PollDisplayState {
    VOTE_FOR,
    VOTED_RESULTS,
    CANT_SEE_RESULTS_UNTIL_VOTE,
    VOTED_NO_RESULTS,
    FINISHED
}
