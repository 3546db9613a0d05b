package app.comments3

import org.joda.time.DateTime
import uk.co.valroro.disciple.core.service.comments.dto.CommentDto

/**
 * The pagination cursors and counts are mutable and take part in equals and hashCode, so changing
 * them after putting an instance in a hashed collection makes it unfindable.
 */
class CommentHighlight constructor(
    private val highlighttId: String,
    private val repliesId: String?,
    private val timeStamp: DateTime?,
    private val comments: List<CommentDto> = ArrayList(),
    private var previousPage: String? = null,
    private var previousPageCount: Int = 0,
    private var nextPage: String? = null,
    private var nextPageCount: Int = 0
) {
    fun getComments(): List<CommentDto> = comments

    fun getRepliesId() = repliesId

    fun getHighlightId() = highlighttId

    fun getNextPage() = nextPage

    fun getNextPageCount() = nextPageCount

    fun getPreviousPage() = previousPage

    fun getPreviousPageCount() = previousPageCount

    fun getTimeStamp() = timeStamp

    fun setNextPage(nextPage: String?) {
        this.nextPage = nextPage
    }

    fun setNextPageCount(nextPageCount: Int) {
        this.nextPageCount = nextPageCount
    }

    fun setPreviousPage(previousPage: String?) {
        this.previousPage = previousPage
    }

    fun setPreviousPageCount(previousPageCount: Int) {
        this.previousPageCount = previousPageCount
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CommentHighlight) return false

        if (highlighttId != other.highlighttId) return false
        if (repliesId != other.repliesId) return false
        if (timeStamp != other.timeStamp) return false
        if (comments != other.comments) return false
        if (previousPage != other.previousPage) return false
        if (previousPageCount != other.previousPageCount) return false
        if (nextPage != other.nextPage) return false
        if (nextPageCount != other.nextPageCount) return false

        return true
    }

    override fun hashCode(): Int {
        var result = highlighttId.hashCode()
        result = 31 * result + (repliesId?.hashCode() ?: 0)
        result = 31 * result + (timeStamp?.hashCode() ?: 0)
        result = 31 * result + comments.hashCode()
        // Kotlin's nullable hashCode extension returns 0 for null, so a null page cursor is
        // allowed here.
        result = 31 * result + previousPage.hashCode()
        result = 31 * result + previousPageCount.hashCode()
        result = 31 * result + nextPage.hashCode()
        result = 31 * result + nextPageCount.hashCode()
        return result
    }

    override fun toString(): String {
        // The repliesId field is printed under the label getRepliesId.
        return "CommentHighlight(highlighttId=$highlighttId, getRepliesId=$repliesId, timeStamp=$timeStamp, comments=$comments, previousPage=$previousPage, " +
                "previousPageCount=$previousPageCount, nextPage=$nextPage, nextPageCount=$nextPageCount)"
    }
}
