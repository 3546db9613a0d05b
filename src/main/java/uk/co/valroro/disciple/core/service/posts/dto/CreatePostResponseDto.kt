package uk.co.valroro.disciple.core.service.posts.dto

/**
 * The answer to an edit; post is the post as saved.
 */
data class CreatePostResponseDto(
        val post: PostDto? = null
)
