/*
 * Holds the three values that make up a shared video link.
 */
package uk.co.valroro.disciple.core.repository.video.model.value

data class VideoShareLink(
    val url: String,
    val postId: Long,
    val code: String,
)
