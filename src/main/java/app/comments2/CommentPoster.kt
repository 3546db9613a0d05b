/*
 * Contract for sending a sticker, or a text comment with mentions.
 */
package app.comments2

interface CommentPoster {
    fun sendSticker(s: String, id: Long, parentId: Long, type: String)
    fun postComment(s: String, film: String, data: CharSequence, mentions: List<Long>)
}
