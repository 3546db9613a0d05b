/*
 * Row holding a post's video, identified by its post's id.
 */
package app.ui.postweb

import postmodel.Video2

data class PostElementVideo(private val postId: String, val video: Video2) : PostElement(postId) {

    override fun getPostId() = postId
}
