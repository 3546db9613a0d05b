/*
 * Callback through which a poll view model reports a vote on one question.
 */
package poll

interface PollActionListener {
    fun onQuestionVote(viewModel: PollViewModel, questionId: Long)
}
