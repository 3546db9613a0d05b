package app.posts2

import org.joda.time.DateTime

/**
 * The state of a wall post besides its content: where it was posted, its flags and its counters.
 */
data class PostHighlight(
    val wallId: String,
    val edited: Boolean,
    val exclusive: Boolean,
    val published: DateTime?,
    val publicUrl: String,
    val sponsored: Boolean,
    var liked: Boolean,
    val likeable: Boolean,
    var likesCount: Int,
    val commentable: Boolean,
    var commentsCount: Int,
    val shareLinksCount: Int,
    val shareable: Boolean,
    val pinnedPost: Boolean,
    val subcategoryKey: String?,
    val subcategoryName: String?
)
