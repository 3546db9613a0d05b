/*
 * Row for a post's action-button link, carrying its group key plus the share and secret flags.
 */
package app.ui.postweb

data class PostElementWeb(
        private val postId: String,
        val link: String?,
        val groupKey: String?,
        val canShare: Boolean,
        private val sponsored: Boolean,
        val actionButtonSecret: Boolean
) : PostElement(postId) {

    override fun getPostId() = postId
}
