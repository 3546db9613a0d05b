/*
 * Preview data for a link in a post; only canonicalUrl may be null.
 */
package app.posts2

data class PostExternalLink(
    val canonicalUrl: String?,
    val url: String,
    val type: String,
    val imageUrl: String,
    val title: String,
    val siteName: String,
    val description: String
)
