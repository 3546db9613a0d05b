/*
 * Carries only the ids of the liked items, one LikeDto for each.
 */
package uk.co.valroro.disciple.core.service.posts.dto

/**
 * Which of the asked-for items the user has liked.
 */
data class LikesResponseDto(
        val likes: List<LikeDto> = emptyList()
) {

    /**
     * likeableId matches the id of a post or comment that was asked about.
     */
    data class LikeDto(
            val likeableId: Long
    )
}
