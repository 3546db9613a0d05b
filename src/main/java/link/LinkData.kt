package link

/**
 * What a link card shows.
 */
data class LinkData(val url: String, val imageUrl: String, val title: String)
