package app.posts2

/**
 * The text body of a post or comment with the hashtags and mentions found in it.
 */
data class Paragraph(
    val text: String?,
    val edited: Boolean,
    val hashtags: List<Hashtag> = emptyList(),
    val mentions: List<Mention> = emptyList()
)
