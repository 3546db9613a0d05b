package app.comments2

import wall2.WallItem

/**
 * Ready-to-render comment list plus the id of the comment to highlight, null when none.
 */
data class UIReadyListData(
    val comments: List<WallItem>,
    val highlightId: String?
) {
    val items: List<WallItem> get() = comments

    val activeId: String? get() = highlightId
}

/** The list data under the names the comments view model and screen read. */
typealias CommentListData = UIReadyListData
