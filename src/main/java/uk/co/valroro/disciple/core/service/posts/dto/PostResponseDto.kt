/*
 * Wraps a single post in its "post" key.
 */
package uk.co.valroro.disciple.core.service.posts.dto

data class PostResponseDto(
        val post: PostDto
)
