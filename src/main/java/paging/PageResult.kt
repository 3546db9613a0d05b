package paging

/**
 * One page of a list; nextPageToken fetches the page after it, and is null on the last page.
 */
data class PageResult<T>(val items: List<T>, val nextPageToken: String?)
