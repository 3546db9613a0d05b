package events

import uk.co.valroro.disciple.core.repository.posts.model.entity.Post

/**
 * Posted on the event bus when the user created a post.
 */
class PostCreatedEvent(val post: Post)
