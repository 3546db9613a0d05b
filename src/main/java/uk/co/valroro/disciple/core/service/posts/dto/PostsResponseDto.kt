package uk.co.valroro.disciple.core.service.posts.dto

import uk.co.valroro.disciple.core.service.common.MetaPaginationDto

/**
 * One page of posts; meta.next is the url of the following page.
 */
data class PostsResponseDto(
        val posts: List<PostDto> = emptyList(),
        val meta: MetaPaginationDto = MetaPaginationDto()
)
