/*
 * The badges for a set of posts, one PostBadgeDto per post.
 */
package uk.co.valroro.disciple.core.service.posts.dto

data class PostBadgesResponseDto(
        val badges: List<PostBadgeDto> = emptyList()
)
