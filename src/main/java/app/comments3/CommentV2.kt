/*
 * Models one comment as its id, an optional reply-to id, author, metadata, text paragraph, media,
 * links, an optional sticker and badges. Equality is deep: equals and hashCode delegate to the
 * value equality of CommentAuthor, CommentMetadata and StickerData2 and to list equality. Two
 * separately built comments with the same content are therefore equal. publishedAt is the value
 * ListItem.CommentItem sorts by.
 */
package app.comments3

import model.Identifiable
import app.posts2.Paragraph
import app.posts2.PostExternalLink
import app.posts2.PostMedia
import org.joda.time.DateTime
import uk.co.valroro.disciple.core.kernel.model.value.Badge

class CommentV2(
    override val id: String,
    val replyToId: String?,
    val commentAuthor: CommentAuthor,
    val commentMetadata: CommentMetadata,
    val paragraph: Paragraph,
    val media: List<PostMedia> = emptyList(),
    val links: List<PostExternalLink> = emptyList(),
    val stickerData: StickerData2?,
    var badges: List<Badge> = emptyList()
) : Identifiable {

    /**
     * A missing publish time falls back to DateTime(), the current time, and it is computed fresh
     * on each read. Such a comment reports a later time, and gets a larger sort key, on every
     * access.
     */
    val publishedAt: DateTime get() = commentMetadata.publishedAt ?: DateTime()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CommentV2) return false

        if (id != other.id) return false
        if (replyToId != other.replyToId) return false
        if (commentAuthor != other.commentAuthor) return false
        if (commentMetadata != other.commentMetadata) return false
        if (paragraph != other.paragraph) return false
        if (media != other.media) return false
        if (links != other.links) return false
        if (stickerData != other.stickerData) return false
        // badges is a var, so reassigning it changes both equality and the hash.
        if (badges != other.badges) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (replyToId?.hashCode() ?: 0)
        result = 31 * result + commentAuthor.hashCode()
        result = 31 * result + commentMetadata.hashCode()
        result = 31 * result + paragraph.hashCode()
        result = 31 * result + media.hashCode()
        result = 31 * result + links.hashCode()
        result = 31 * result + (stickerData?.hashCode() ?: 0)
        result = 31 * result + badges.hashCode()
        return result
    }

    override fun toString(): String {
        return "CommentV2(id=$id, replyToId=$replyToId, commentAuthor=$commentAuthor, commentMetadata=$commentMetadata, paragraph=$paragraph, " +
                "media=$media, links=$links, stickerData=$stickerData, badges=$badges)"
    }
}
