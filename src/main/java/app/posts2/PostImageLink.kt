/*
 * Optional image URL for a post plus a shareable flag, both with defaults.
 */
package app.posts2

data class PostImageLink(val url: String? = null, val shareable: Boolean = false)
