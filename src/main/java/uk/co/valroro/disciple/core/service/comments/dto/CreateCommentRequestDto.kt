/*
 * Builds a comment-creation request from optional text, a subscriber-only flag that defaults to
 * false, and media lists that start empty and can be filled in after construction because they are
 * mutable vars.
 */
package uk.co.valroro.disciple.core.service.comments.dto

data class CreateCommentRequestDto(
    val content: String? = null,
    val subscriberOnly: Boolean = false,
    var images: MutableList<String> = ArrayList(),
    var videos: MutableList<String> = ArrayList(),
    var gif_ids: MutableList<String> = ArrayList(),
    var gif_provider: String? = null,
    var mediaType: String? = null,
    var stickerId: String? = null,
    var mentions: List<Long>? = null,
    var externalLinkUrl: String? = null
)
