/*
 * Defines the items of a comments list: the post, comments, and loaders for previous pages, next
 * pages and more replies. Sort keys order them: the post gives 0, the previous loader gives 1,
 * each comment gives its publish time in millis, and all other items give Long.MAX_VALUE. An
 * ascending sort therefore puts the post first and the next loaders last.
 */
package app.comments3

import model.Identifiable
import app.posts2.WallPost

sealed class ListItem(override val id: String) : Identifiable {
    private val defaultSortKey = Long.MAX_VALUE

    open fun getSortKey(): Long = defaultSortKey

    class CommentItem(
        private val comment: CommentV2,
        private var nextPage: String? = null,
        private var nextPageCount: Int = 0,
        private var repliesShown: Boolean = false,
        private var repliesLoadedCount: Int = 0
    ) : ListItem(comment.id) {
        override fun getSortKey() = comment.publishedAt.millis

        fun isRepliesShown() = repliesShown

        fun getComment() = comment

        fun getNextPage() = nextPage

        fun getNextPageCount() = nextPageCount

        fun setRepliesShown(repliesShown: Boolean) {
            this.repliesShown = repliesShown
        }

        fun setRepliesLoadedCount(count: Int) {
            this.repliesLoadedCount = count
        }

        fun setNextPage(nextPage: String?) {
            this.nextPage = nextPage
        }

        fun setNextPageCount(nextPageCount: Int) {
            this.nextPageCount = nextPageCount
        }
    }

    /**
     * Loader ids are fixed strings, so all NextLoader instances share one id, and so do all
     * NextRepliesLoader instances.
     */
    class NextLoader(private val pageCount: Int) : ListItem("NEXT_LOADER") {

        fun getPageCount() = pageCount
    }

    class NextRepliesLoader(
        private val pageCount: Int,
        private val nextPage: String,
        private val commentId: String
    ) : ListItem("NEXT_REPLIES_LOADER") {

        fun getCommentId() = commentId
        fun getPageCount() = pageCount
        fun getNextPage() = nextPage
    }

    class PreviousLoader(private val pageCount: Int) : ListItem("PREV_LOADER") {
        private val sortKey = 1L

        override fun getSortKey() = sortKey

        fun getPageCount() = pageCount
    }

    class PostItem(private val post: WallPost) : ListItem(post.id) {
        private var sortKey: Long = 0

        override fun getSortKey() = sortKey

        /**
         * Subtracts with no lower bound and writes into the WallPost's own metadata, so the change
         * is visible wherever that post object is held. For example, 10 minus 3 gives 7, and 2
         * minus 3 gives -1.
         */
        fun decreaseCommentCount(commentCount: Int) {
            post.metadata.commentsCount = getCommentCount() - commentCount
        }

        fun getCommentCount(): Int = post.metadata.commentsCount

        fun getPost(): WallPost = post
    }
}
