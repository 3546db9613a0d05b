package uk.co.valroro.disciple.core.repository.posts.model.value

/**
 * An edit of a post: the new text, its options and the ids of the users it mentions.
 */
data class UpdatePostRequest(
    val content: String,
    val subscriberOnly: Boolean,
    val sharingDisabled: Boolean,
    val wall: String?,
    val mentions: List<Long>
)
