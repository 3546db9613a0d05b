package app.comments3

/**
 * The paging fields and highlightId are mutable and take part in equals and hashCode, so a
 * response changes identity when they are updated.
 */
class CommentsElementsResponse constructor(
    private val list: List<ListItem>,
    private var prevPage: String? = null,
    private var previousPageCount: Int = 0,
    private var nextPage: String? = null,
    private var nextPageCount: Int = 0,
    private var highlightId: String? = null,
    private val fetchRepliesFor: String? = null
) {

    fun getFetchRepliesFor() = fetchRepliesFor

    fun getHighlightId() = highlightId

    fun getList(): List<ListItem> = list

    fun getNextPage() = nextPage

    fun getNextPageCount() = nextPageCount

    fun getPrevPage() = prevPage

    fun getPreviousPageCount() = previousPageCount

    fun setHighlightId(highlightId: String?) {
        this.highlightId = highlightId
    }

    fun setNextPage(nextPage: String?) {
        this.nextPage = nextPage
    }

    fun setNextPageCount(count: Int) {
        this.nextPageCount = count
    }

    /**
     * The prevPage setter and previousPageCount refer to the same paging direction under two
     * naming styles.
     */
    fun setPrevPage(prevPage: String?) {
        this.prevPage = prevPage
    }

    fun setPreviousPageCount(pageCount: Int) {
        this.previousPageCount = pageCount
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CommentsElementsResponse) return false

        if (list != other.list) return false
        if (prevPage != other.prevPage) return false
        if (previousPageCount != other.previousPageCount) return false
        if (nextPage != other.nextPage) return false
        if (nextPageCount != other.nextPageCount) return false
        if (highlightId != other.highlightId) return false
        if (fetchRepliesFor != other.fetchRepliesFor) return false

        return true
    }

    override fun hashCode(): Int {
        var result = list.hashCode()
        // Null cursors and ids hash to 0, which matches the null-tolerant equality checks above.
        result = 31 * result + (prevPage?.hashCode() ?: 0)
        result = 31 * result + previousPageCount.hashCode()
        result = 31 * result + (nextPage?.hashCode() ?: 0)
        result = 31 * result + nextPageCount.hashCode()
        result = 31 * result + (highlightId?.hashCode() ?: 0)
        result = 31 * result + (fetchRepliesFor?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CommentsElementsResponse(list=$list, prevPage=$prevPage, previousPageCount=$previousPageCount, nextPage=$nextPage, nextPageCount=$nextPageCount, " +
                "highlightId=$highlightId, fetchRepliesFor=$fetchRepliesFor)"
    }
}
