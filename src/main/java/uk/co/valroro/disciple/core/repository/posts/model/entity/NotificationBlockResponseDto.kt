package uk.co.valroro.disciple.core.repository.posts.model.entity

/**
 * Whether the user has turned off notifications for a post.
 */
data class NotificationBlockResponseDto(
        val postNotificationBlock: Boolean = false
)
