/*
 * One quality tier of a video; every field may be absent.
 */
package postmodel

data class VideoVersion(
    val baseUrl: String?,
    val thumbnailUrl: String?,
    val width: Int?,
    val height: Int?
)
