/*
 * Holds one question and its percentage, and republishes them as PollItemViewData whenever the
 * question, percentage or results flag changes. Nothing is emitted until bindQuestion supplies a
 * question, and both notify methods pass that question to the voted callback.
 */
package poll

import androidx.lifecycle.MutableLiveData
import app.poll.QuestionModel as PollQuestion

data class PollItemWidgetVM(
    val voted: (PollQuestion) -> Unit
) {
    private var question: PollQuestion? = null
    private var percent: Int = 0
    private var showResults: Boolean = false
    val viewData = MutableLiveData<PollItemViewData>()

    fun bindQuestion(questionModel: PollQuestion, percent: Int) {
        this.question = questionModel
        this.percent = percent
        emitViewData()
    }

    fun showResultsFlag() {
        showResults = true
        emitViewData()
    }

    fun hideResults() {
        showResults = false
        emitViewData()
    }

    /**
     * Skipped while question is null, so toggling results before bindQuestion changes the flag
     * without emitting anything.
     */
    private fun emitViewData() {
        question?.let {
            viewData.setValue(PollItemViewData(it.text, it.voted, percent, showResults))
        }
    }

    fun notifyVoted() {
        question?.let { voted.invoke(it) }
    }

    fun notifyVoteClicked() {
        question?.let { voted.invoke(it) }
    }
}
