package uk.co.valroro.disciple.core.service.posts.dto

/**
 * One answer of a poll, whether the user voted for it and how many votes it has.
 */
data class QuestionDto(
        val id: Long,
        val content: String,
        var voted: Boolean = false,
        val votesCount: Int = 0
)
