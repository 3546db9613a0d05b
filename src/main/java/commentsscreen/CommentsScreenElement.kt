/*
 * Models the comments list's rows as a closed set of identifiable types, each giving a sortKey so
 * the whole list can be ordered with one numeric comparison. The post and the loader rows use
 * fixed extreme keys, while comment rows take theirs from the comment's publish time.
 * CommentElement also carries mutable reply-paging state that the screen updates in place.
 */
package commentsscreen

import app.comments3.CommentV2
import app.posts2.WallPost
import model.Identifiable

/**
 * One row of the comments screen: the post, a comment or reply, or a "load more" row. Rows are
 * ordered by sortKey: the post first, then the older-comments loader, the comments by publish
 * time and the newer-comments loader last.
 */
sealed class CommentsScreenElement(override val id: String) : Identifiable {

    abstract val sortKey: Long

    class PostElement(val post: WallPost) : CommentsScreenElement(post.id) {
        /**
         * MIN_VALUE keeps the post ahead even of LoadOlderElement, which sits one above it at
         * MIN_VALUE + 1.
         */
        override val sortKey: Long = Long.MIN_VALUE

        /**
         * Lowers the post's comment counter in place, e.g. after a comment and its replies were
         * deleted.
         */
        fun decreaseCommentsCount(count: Int) {
            // Mutates the WallPost's own metadata, so every holder of that post object sees the
            // new count; the subtraction is unchecked, e.g. 5 minus 2 leaves 3.
            post.metadata.commentsCount -= count
        }
    }

    class CommentElement(val comment: CommentV2) : CommentsScreenElement(comment.id) {
        /**
         * Read from the comment on each access rather than stored in the row.
         */
        override val sortKey: Long get() = comment.publishedAt.millis

        /** How many older replies the older-replies link leads to. */
        var olderRepliesCount: Int = 0

        /** The link to the older replies, kept on the parent comment. */
        var olderRepliesPage: String? = null

        var olderRepliesLoaded: Boolean = false

        /** How many more replies a "load more replies" tap would fetch. */
        var repliesToLoadCount: Int = 0
    }

    /**
     * The id embeds the parent comment id, so each parent's loader row stays distinct; e.g.
     * comment 42 gives LOAD_MORE_REPLIES_42.
     */
    class LoadMoreRepliesElement(val count: Int, val nextPage: String, val commentId: String) :
        CommentsScreenElement("LOAD_MORE_REPLIES_$commentId") {
        /**
         * Shares MAX_VALUE with LoadNewerElement, so the order between those two is left to how
         * the sort treats equal keys.
         */
        override val sortKey: Long = Long.MAX_VALUE
    }

    class LoadOlderElement(val count: Int) : CommentsScreenElement("LOAD_OLDER") {
        override val sortKey: Long = Long.MIN_VALUE + 1
    }

    class LoadNewerElement(val count: Int) : CommentsScreenElement("LOAD_NEWER") {
        override val sortKey: Long = Long.MAX_VALUE
    }
}
