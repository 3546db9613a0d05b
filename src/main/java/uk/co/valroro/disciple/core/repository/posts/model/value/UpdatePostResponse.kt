package uk.co.valroro.disciple.core.repository.posts.model.value

import uk.co.valroro.disciple.core.repository.posts.model.entity.Post

/**
 * The post as saved after an edit.
 */
data class UpdatePostResponse(
    val post: Post?
)
