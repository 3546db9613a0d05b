/*
 * Bundles the post and video ids with flags for an ad check and a like.
 */
package app.wall3

data class VideoOpenData(val postId: String, val videoId: String, val checkForAds: Boolean, val liked: Boolean)
