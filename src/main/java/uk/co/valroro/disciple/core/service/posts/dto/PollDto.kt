/*
 * A post's poll: its answers (questions), its end time, and whether results stay hidden until it
 * ends or until the user votes.
 */
package uk.co.valroro.disciple.core.service.posts.dto

import org.joda.time.DateTime

/**
 * endsAt is null for a poll that has no end time.
 */
data class PollDto(
        val id: Long,
        val endsAt: DateTime? = null,
        val resultsHiddenUntilFinished: Boolean = false,
        val resultsHiddenUntilVoted: Boolean = false,
        val questions: List<QuestionDto> = emptyList()
)
