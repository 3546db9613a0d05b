/*
 * Link preview fields; imageUrl and description just read image and site back.
 */
package link

/**
 * The preview of a link typed into a comment: the page's title, its site and its image.
 */
data class AddLinkData(val title: String?, val site: String?, val image: String?) {
    val imageUrl: String? get() = image
    val description: String? get() = site
}
