/*
 * Lists only the ids of the voted answers, one VoteDto per voted question.
 */
package uk.co.valroro.disciple.core.service.posts.dto

/**
 * Which of the asked-for poll answers the user has voted for.
 */
data class VotesResponseDto(
        val votes: List<VoteDto> = emptyList()
) {

    data class VoteDto(
            val questionId: Long
    )
}
