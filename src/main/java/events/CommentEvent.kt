package events

import app.comments3.CommentV2

/**
 * The changes published on the EventBus.
 */
sealed class CommentEvent {
    data class Posted(val postId: String, val groupKey: String?) : CommentEvent()

    data class PostDeleted(val postId: String, val groupKey: String?) : CommentEvent()

    data class CommentCreated(val postId: String, val comment: CommentV2, val isDelayed: Boolean) : CommentEvent()

    data class CommentUpdated(val commentId: String, val comment: CommentV2) : CommentEvent()

    class ProfileUpdated : CommentEvent()

    data class MembershipDecision(
        val action: MembershipActionType,
        val chatId: String,
        val userId: String? = null
    ) : CommentEvent()
}

enum class MembershipActionType { ACCEPT, DECLINE, CANCEL, JOIN, LEAVE }
