package uk.co.valroro.disciple.core.service.posts.dto

import uk.co.valroro.disciple.core.kernel.model.value.Badge

/**
 * The badges shown with a post's author.
 */
data class PostBadgeDto(
        val postId: String,
        val badges: List<Badge> = emptyList()
)
