package uk.co.valroro.disciple.core.service.posts.dto

/**
 * The answer to a vote: the poll with its updated counts.
 */
data class PollVoteResponseDto(
        val poll: PollDto
)
