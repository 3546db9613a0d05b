/*
 * Immutable record of a post button's id, optional text, URL, product name and secret flag.
 */
package app.posts2

data class PostActionButton(
    val id: Int,
    val text: String?,
    val url: String?,
    val secret: Boolean,
    val productName: String?
)
