/*
 * Drives a whole poll widget. bindPoll builds one PollItemWidgetVM per question, keyed by
 * questionId, and updateState maps the poll's flags plus a requested-results hint to a
 * PollDisplayState. Each state method publishes PollWidgetUiData on uiState and switches every
 * item to results or selection. Item taps call voted, which forwards to the listener only in
 * selection state and otherwise sets messageState. onVoteResponse folds the server reply back into
 * the items.
 */
package poll

import androidx.lifecycle.MutableLiveData
import app.poll.PollModel as Poll2
import app.poll.QuestionModel as PollQuestion
import poll.PollDisplayState.*
import uk.co.valroro.disciple.core.service.posts.dto.PollVoteResponseDto

class PollViewModel(
    val listener: PollActionListener? = null
) {
    /**
     * Null until bindPoll, and updateState, onVoteResponse and voted do nothing without it.
     */
    private var poll: Poll2? = null
    val uiState = MutableLiveData<PollWidgetUiData>()
    val messageState = MutableLiveData<Boolean>()

    val questionWidgets = mutableMapOf<Long, PollItemWidgetVM>()

    /**
     * Ended polls are always closed. For example, with results hidden until finished, the poll not
     * ended, one question voted and requestedResults true, the result is SHOW_POLL_HIDDEN_STATUS
     * rather than results. With no hiding flags, nothing voted and requestedResults true, the
     * result is SHOW_RESULT_WITH_RETURN, and with a vote it is SHOW_RESULT.
     */
    private fun resolveDisplayState(poll: Poll2, requestedResults: Boolean): PollDisplayState {
        return when {
            poll.hasEnded() -> {
                SHOW_POLL_CLOSED
            }
            poll.isResultsHiddenUntilFinished() && !poll.hasEnded() && poll.anyQuestionVoted() -> {
                if (requestedResults) SHOW_POLL_HIDDEN_STATUS else SHOW_SELECTION
            }
            poll.isResultsHiddenUntilFinished() && !poll.hasEnded() && !poll.anyQuestionVoted() -> {
                // With nothing voted yet, results can be previewed with a return option only when
                // they aren't also hidden until voted.
                if (!poll.isResultsHiddenUntilVoted() && requestedResults) SHOW_RESULT_WITH_RETURN else SHOW_SELECTION
            }
            poll.isResultsHiddenUntilVoted() && !poll.anyQuestionVoted() -> {
                SHOW_SELECTION
            }
            else -> {
                when {
                    !poll.isResultsHiddenUntilFinished() && !poll.isResultsHiddenUntilVoted() && !poll.anyQuestionVoted() && requestedResults -> {
                        SHOW_RESULT_WITH_RETURN
                    }
                    else -> {
                        if (requestedResults) SHOW_RESULT else SHOW_SELECTION
                    }
                }
            }
        }
    }

    fun onVoteResponse(result: PollVoteResponseDto) {
        poll?.let { poll ->
            poll.applyQuestionDtos(result.poll.questions)

            poll.questionModels.forEach { questionModel ->
                val questionVm = questionWidgets[questionModel.questionId] ?: return@forEach
                questionVm.bindQuestion(questionModel, poll.percentageFor(questionModel))
            }
            // After a vote the widget asks for results, but resolveDisplayState may still pick
            // hidden status or closed.
            updateState(true)
        }
    }

    fun reapplyState() {
        val uiData = uiState.getValue()
        if (uiData != null) {
            // Acts as a toggle: while results are showing it requests selection, and otherwise it
            // requests results.
            val requestedResults = uiData.state != SHOW_RESULT && uiData.state != SHOW_RESULT_WITH_RETURN
            updateState(requestedResults)
            // Checks the state from before updateState, so the message flag is raised when the
            // poll was already closed or hidden.
            if (uiData.state == SHOW_POLL_CLOSED || uiData.state == SHOW_POLL_HIDDEN_STATUS) {
                messageState.setValue(true)
            }
        }
    }

    fun bindPoll(poll: Poll2) {
        this.poll = poll
        // The old item view models are dropped, so item widgets must be bound again to the new
        // ones.
        questionWidgets.clear()
        questionWidgets.putAll(poll.questionModels.map { questionModel ->
            val questionVm = PollItemWidgetVM(::voted)
            questionVm.bindQuestion(questionModel, poll.percentageFor(questionModel))
            questionModel.questionId to questionVm
        })
        // Opens on results only when some question is already voted.
        updateState(poll.anyQuestionVoted())
    }

    fun showHiddenStatus() {
        // Only this state carries the formatted end date.
        uiState.setValue(PollWidgetUiData(SHOW_POLL_HIDDEN_STATUS, questionWidgets, poll?.formatEndsAt()))
    }

    fun showClosedState() {
        uiState.setValue(PollWidgetUiData(SHOW_POLL_CLOSED, questionWidgets))
        showAllResults()
    }

    private fun showAllResults() {
        questionWidgets.entries.forEach { it.value.showResultsFlag() }
    }

    private fun enableAllSelection() {
        questionWidgets.entries.forEach { it.value.hideResults() }
    }

    fun showResultsState() {
        uiState.setValue(PollWidgetUiData(SHOW_RESULT, questionWidgets))
        showAllResults()
    }

    fun showResultsWithReturn() {
        uiState.setValue(PollWidgetUiData(SHOW_RESULT_WITH_RETURN, questionWidgets))
        showAllResults()
    }

    fun showSelectionState() {
        uiState.setValue(PollWidgetUiData(SHOW_SELECTION, questionWidgets))
        enableAllSelection()
    }

    fun updateState(requestedResults: Boolean) {
        poll?.let {
            when (resolveDisplayState(it, requestedResults)) {
                SHOW_SELECTION -> showSelectionState()
                SHOW_RESULT -> showResultsState()
                SHOW_RESULT_WITH_RETURN -> showResultsWithReturn()
                SHOW_POLL_HIDDEN_STATUS -> showHiddenStatus()
                SHOW_POLL_CLOSED -> showClosedState()
            }
        }
    }

    /**
     * Forwards the vote only while selection is shown. In any other state, or before any state is
     * published, it raises messageState instead.
     */
    private fun voted(pollQuestion: PollQuestion) {
        if (poll == null) return
        val uiData = uiState.getValue()
        if (uiData != null && uiData.isSelection) {
            listener?.onQuestionVote(this, pollQuestion.questionId)
        } else messageState.setValue(true)
    }

    fun refresh() {
        // Re-resolves the display state without asking for results.
        updateState(false)
    }
}
