/*
 * Carries the comments-screen elements with paging tokens and counts for older and newer pages, a
 * highlighted comment id and an optional parent comment id. CommentsRepository.observeComments
 * emits values of this type.
 */
package app.comments3

import commentsscreen.CommentsScreenElement

/**
 * The paging fields and highlightedCommentId are mutable and take part in equals and hashCode, so a
 * response changes identity when they are updated.
 */
class CommentsElementsResponse constructor(
    val elements: MutableList<CommentsScreenElement>,
    var olderPage: String? = null,
    var olderPageCount: Int = 0,
    var newerPage: String? = null,
    var newerPageCount: Int = 0,
    var highlightedCommentId: String? = null,
    val parentCommentId: String? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CommentsElementsResponse) return false

        // Elements are compared as lists, so the same elements in a different order make two
        // responses unequal. Element equality is left to CommentsScreenElement.
        if (elements != other.elements) return false
        if (olderPage != other.olderPage) return false
        if (olderPageCount != other.olderPageCount) return false
        if (newerPage != other.newerPage) return false
        if (newerPageCount != other.newerPageCount) return false
        if (highlightedCommentId != other.highlightedCommentId) return false
        if (parentCommentId != other.parentCommentId) return false

        return true
    }

    override fun hashCode(): Int {
        // Each field folds in as 31 times the running result plus its own hash, with null tokens
        // and ids counting as 0. Responses that are equal under equals therefore give equal
        // hashes.
        var result = elements.hashCode()
        result = 31 * result + (olderPage?.hashCode() ?: 0)
        result = 31 * result + olderPageCount.hashCode()
        result = 31 * result + (newerPage?.hashCode() ?: 0)
        result = 31 * result + newerPageCount.hashCode()
        result = 31 * result + (highlightedCommentId?.hashCode() ?: 0)
        result = 31 * result + (parentCommentId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CommentsElementsResponse(elements=$elements, olderPage=$olderPage, olderPageCount=$olderPageCount, newerPage=$newerPage, newerPageCount=$newerPageCount, " +
                "highlightedCommentId=$highlightedCommentId, parentCommentId=$parentCommentId)"
    }
}
