package link

/**
 * What a comment's link preview shows.
 */
data class CommentLinkData(val url: String, val imageUrl: String, val title: String)
