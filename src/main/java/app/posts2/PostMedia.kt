/*
 * One media item of a post, with its kind, URL and optional pixel size.
 */
package app.posts2

data class PostMedia(
    val id: String,
    val type : MediaType2,
    val url: String,
    val checkForAd: Boolean,
    val width : Int?,
    val height : Int?
)
