/*
 * Holds a poll's settings and its question models. It computes each option's share of the votes
 * and copies fresh vote counts from server DTOs into the existing models in place.
 */
package app.poll

import org.joda.time.DateTime
import uk.co.valroro.disciple.core.service.posts.dto.QuestionDto
import kotlin.math.absoluteValue
import kotlin.math.roundToInt

data class PollModel(
        val id: Long,
        val endsAt: DateTime?,
        val resultsHiddenUntilFinished: Boolean,
        val resultsHiddenUntilVoted: Boolean,
        val questionModels: List<QuestionModel>
) {

    /**
     * Returns the option's share of all votes in this poll, rounded to the nearest whole percent.
     * An option not in this poll, or a poll with no votes, gives 0. For example, counts 1 and 2
     * give 33 and 67.
     */
    fun percentageFor(option: QuestionModel): Int {
        val totalVotes = findQuestionById(option.id)
                ?.let {
                    val allVotes = questionModels.sumBy { it.votesCount.absoluteValue }.toDouble()
                    // No votes at all yet
                    if (allVotes == 0.0) return 0
                    (it.votesCount.absoluteValue.toDouble() * 100) / allVotes
                } ?: return 0
        return totalVotes.roundToInt()
    }

    fun isResultsHiddenUntilFinished(): Boolean = resultsHiddenUntilFinished

    fun isResultsHiddenUntilVoted(): Boolean = resultsHiddenUntilVoted

    fun anyQuestionVoted(): Boolean = questionModels.any { it.voted }

    /**
     * DTOs with no matching id are skipped. Matching models are changed in place, which also
     * changes their data-class equality and hash.
     */
    fun applyQuestionDtos(questions: List<QuestionDto>) {
        questions.forEach { dto ->
            val matchingQuestion = questionModels.firstOrNull { it.id == dto.id }
            matchingQuestion?.let {
                it.votesCount = dto.votesCount
                it.voted = dto.voted
            }
        }
    }

    fun formatEndsAt(): String = dateFormat.print(endsAt)

    /**
     * A poll with no end time counts as still running.
     */
    fun hasEnded(): Boolean = endsAt?.isBeforeNow ?: false

    fun findQuestionById(id: Long): QuestionModel? = questionModels.firstOrNull { it.id == id }

    companion object

}
