/*
 * Groups a list of comment DTOs under an id, an optional reply-to id and an optional date, with
 * tokens and counts for an older and a newer page. Every field takes part in equals and hashCode,
 * including the mutable comments list and the paging vars. Adding a comment or updating a page
 * token therefore changes the hash.
 */
package app.comments3

import org.joda.time.DateTime
import uk.co.valroro.disciple.core.service.comments.dto.CommentDto

class CommentHighlight constructor(
    val id: String,
    val replyToId: String?,
    val date: DateTime?,
    val comments: MutableList<CommentDto> = ArrayList(),
    var olderPage: String? = null,
    var olderPageCount: Int = 0,
    var newerPage: String? = null,
    var newerPageCount: Int = 0
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CommentHighlight) return false

        if (id != other.id) return false
        if (replyToId != other.replyToId) return false
        if (date != other.date) return false
        if (comments != other.comments) return false
        if (olderPage != other.olderPage) return false
        if (olderPageCount != other.olderPageCount) return false
        if (newerPage != other.newerPage) return false
        if (newerPageCount != other.newerPageCount) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (replyToId?.hashCode() ?: 0)
        result = 31 * result + (date?.hashCode() ?: 0)
        result = 31 * result + comments.hashCode()
        // olderPage and newerPage are nullable, and Kotlin's Any?.hashCode() extension gives 0 for
        // null. That is the same result as the ?: 0 form on the lines above.
        result = 31 * result + olderPage.hashCode()
        result = 31 * result + olderPageCount.hashCode()
        result = 31 * result + newerPage.hashCode()
        result = 31 * result + newerPageCount.hashCode()
        return result
    }

    override fun toString(): String {
        // The replyToId field is printed under the label getRepliesId.
        return "CommentHighlight(id=$id, getRepliesId=$replyToId, date=$date, comments=$comments, olderPage=$olderPage, " +
                "olderPageCount=$olderPageCount, newerPage=$newerPage, newerPageCount=$newerPageCount)"
    }
}
