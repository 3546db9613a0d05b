package uk.co.valroro.disciple.core.repository.posts.model.entity

/**
 * One page of posts; nextPage is null on the last page.
 */
data class PostsResponse(
    val posts: List<Post>,
    val nextPage: String?
)
