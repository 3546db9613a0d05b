/*
 * Holds a comment row's data as an immutable value with two sets of names: the constructor fields
 * that CommentViewModel fills, and read-only aliases that the row widget reads. Changes go through
 * newBuilder, which copies the state on every call and leaves the original unchanged.
 */
package app.comments6

import app.glide.ImageLoader
import uk.co.valroro.disciple.core.kernel.model.value.Badge

/**
 * What one comment row shows. The like state travels in withHaptics (liked), isExpanded (a like
 * request is running) and replyCount (the like count after a like), as CommentViewModel and the
 * presenter set them; the row widget reads them under its own names below.
 */
data class CommentState(
    val commentId: String,
    val replyToId: String?,
    val level: Int,
    val avatarType: ImageLoader.AvatarType,
    val authorName: String,
    val authorAvatarUrl: String?,
    val authorUserId: Long,
    val authorBadgeUrl: String?,
    val bodyText: String,
    val subtitle: String,
    val isOwnComment: Boolean,
    val editedText: String?,
    val isExpanded: Boolean,
    val replyState: ReplyMode,
    val replyCount: Int,
    val isFirstReplyLevel: Boolean,
    val isLastReplyLevel: Boolean,
    val isReply: Boolean,
    val passTypeBadges: List<Badge>,
    val withHaptics: Boolean = false,
    val mediaUrl: String? = null
) {
    val id: String get() = commentId
    val authorId: Long get() = authorUserId
    val depth: Int get() = level
    val avatarUrl: String? get() = authorAvatarUrl
    val avatarDefaults: ImageLoader.AvatarType get() = avatarType
    val badges: List<Badge> get() = passTypeBadges
    /**
     * Badges are shown exactly when the list is non-empty.
     */
    val showBadges: Boolean get() = passTypeBadges.isNotEmpty()
    val replyMode: ReplyMode get() = replyState
    /**
     * canReply, canLike and verified are fixed values here and do not come from the comment.
     */
    val canReply: Boolean get() = true
    val canLike: Boolean get() = true
    val verified: Boolean get() = false
    val isLiked: Boolean get() = withHaptics
    val isLikeLoading: Boolean get() = isExpanded
    val likeCount: Int get() = replyCount
    val body: String get() = bodyText

    fun newBuilder() = Builder(this)

    class Builder(private var state: CommentState) {

        // Sets the like count, the liked flag and the loading flag together. For example,
        // update(5, true, false) gives likeCount 5, isLiked true and isLikeLoading false.
        fun update(replyCount: Int, withHaptics: Boolean, expanded: Boolean) = apply {
            state = state.copy(replyCount = replyCount, withHaptics = withHaptics, isExpanded = expanded)
        }

        fun replyState(replyState: ReplyMode) = apply {
            state = state.copy(replyState = replyState)
        }

        // Returns the latest copy. The state given to the builder is never changed.
        fun build(): CommentState = state
    }
}
