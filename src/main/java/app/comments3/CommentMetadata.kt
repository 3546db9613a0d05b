/*
 * Holds per-comment flags and counts: edited, reply, like state, like count, replies count, and an
 * optional publish time and aspect ratio. It is compared by value over all seven fields.
 */
package app.comments3

import org.joda.time.DateTime

class CommentMetadata(
    val isEdited: Boolean,
    private val isReply: Boolean,
    val publishedAt: DateTime?,
    private val liked: Boolean,
    private val likedCount: Int,
    private val aspectRatio: Float?,
    val repliesCount: Int
) {

    /**
     * liked, likedCount, isReply and aspectRatio are private, and only the first two get accessors
     * here. All four still count in equals and hashCode.
     */
    fun isLiked() = liked

    fun getLikedCount() = likedCount

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CommentMetadata) return false

        if (isEdited != other.isEdited) return false
        if (isReply != other.isReply) return false
        if (publishedAt != other.publishedAt) return false
        if (liked != other.liked) return false
        if (likedCount != other.likedCount) return false
        if (aspectRatio != other.aspectRatio) return false
        if (repliesCount != other.repliesCount) return false

        return true
    }

    override fun hashCode(): Int {
        // Booleans hash as 1 or 0, and nullable fields hash as 0 when null.
        var result = if (isEdited) 1 else 0
        result = 31 * result + (if (isReply) 1 else 0)
        result = 31 * result + (publishedAt?.hashCode() ?: 0)
        result = 31 * result + (if (liked) 1 else 0)
        result = 31 * result + likedCount.hashCode()
        result = 31 * result + (aspectRatio?.hashCode() ?: 0)
        result = 31 * result + repliesCount.hashCode()
        return result
    }

    override fun toString(): String {
        // The labels edited, published_at and liked_count differ from the property names.
        return "CommentMetadata(edited=$isEdited, isReply=$isReply, published_at=$publishedAt, liked=$liked, liked_count=$likedCount, aspectRatio=$aspectRatio, " +
                "repliesCount=$repliesCount)"
    }
}
