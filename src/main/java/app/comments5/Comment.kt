/*
 * Holds one comment or reply as shown in a list: its author, text, counters, attached media,
 * parsed mentions, hashtags and links, and reply data. Each instance carries its own
 * PublishSubjects for hashtag and mention clicks, plus two CompositeDisposables for subscriptions
 * tied to it.
 */
package app.comments5

import android.text.SpannableString
import app.wall2.ExternalLink
import app.posts2.Hashtag
import model.Identifiable
import app.posts2.Mention
import uk.co.valroro.disciple.core.repository.video.model.entity.Video
import org.joda.time.DateTime
import app.comments4.CommentsV2Response as CommentReplies
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.MediaType
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

/**
 * Only constructor properties take part in equals, hashCode, toString and copy. A copy therefore
 * shares the same click subjects, but gets fresh trackers and isUpdated set to false.
 */
data class Comment(
    override val id: String,
    var sticker: Sticker? = null,
    var repliesCount: Int = 0,
    val author: Friend,
    var content: String? = null,
    val publishedAt: DateTime? = null,
    var liked: Boolean = false,
    var likesCount: Int = 0,
    val images: List<ImageFromApi> = emptyList(),
    val videos: List<Video> = emptyList(),
    val gifs: List<ImageFromApi> = emptyList(),
    var mediaType: MediaType = MediaType.TEXT,
    val aspectRatio: Float? = null,
    val mentions: List<Mention> = emptyList(),
    val hashtags: List<Hashtag> = emptyList(),
    val externalLinks: List<ExternalLink> = emptyList(),
    val isReply: Boolean = false,
    var edited: Boolean = false,
    var replyOwnerCommentId: String? = null,
    var replies: CommentReplies? = null,
    val onHashtagClick: PublishSubject<Hashtag> = PublishSubject.create(),
    val onHashtagClickOutisde: PublishSubject<Hashtag> = PublishSubject.create(),
    val onMentionClick: PublishSubject<Mention> = PublishSubject.create(),
    var span: SpannableString? = null
) : Identifiable {
    /**
     * Both trackers are plain vars declared outside the constructor, and assigning a new one does
     * not dispose the old one.
     */
    var clickTracker = CompositeDisposable()
    var selectionTracker = CompositeDisposable()

    /**
     * Set when the comment was fetched again after a like change.
     */
    var isUpdated: Boolean = false

}
