/*
 * Holds an optional group key and a one-feed flag for a new post.
 */
package app.wall3

data class NewPostData(val groupKey: String?, val isOneFeed: Boolean)
