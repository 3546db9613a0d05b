package postmodel

/**
 * A report the backend recorded against a post, comment or user.
 */
data class CommentThread(
    val id: Long,
    val authorId: Long,
    val reportableType: String?,
    val reportableId: Long,
    val reason: String?
)
