/*
 * Combines the post's server fields with state that the screen changes in place: the counts,
 * liked, content, formattedContent, publishedAt, group and isPinned are var. Media questions are
 * answered from the three lists, and isLoading looks only at the first image, video and GIF.
 * Mention and hashtag taps travel through two PublishSubjects, created anew for each post. span is
 * stored here, but nothing in this class builds it.
 */
package uk.co.valroro.disciple.core.repository.posts.model.entity

import android.text.SpannableString
import app.posts2.Hashtag
import app.posts2.Mention
import app.posts2.PostActionButton
import app.posts2.PostExternalLink
import io.reactivex.subjects.PublishSubject
import model.Identifiable
import org.joda.time.DateTime
import postmodel.Video2
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.MediaType

/**
 * A post as the app shows it. span is the content with its mention and hashtag spans, whose taps
 * come out of onMentionClick and onHashtagClick.
 */
class Post(
    override val id: String,
    var likesCount: Int,
    var commentsCount: Int,
    val shareLinksCount: Int,
    val isWeb: Boolean,
    var liked: Boolean,
    val sponsored: Boolean,
    val exclusive: Boolean,
    val publicUrl: String?,
    val wall: String?,
    val edited: Boolean,
    var group: Group?,
    val actionButton: PostActionButton?,
    val highlightedComment: Post?,
    val link: ImageLink?,
    val poll: Poll?,
    val author: Friend,
    var content: String?,
    var formattedContent: CharSequence?,
    var publishedAt: DateTime?,
    val images: List<ImageFromApi>,
    val videos: List<Video2>,
    val gifs: List<ImageFromApi>,
    val mediaType: MediaType,
    val aspectRatio: Float?,
    val mentions: List<Mention>,
    val hashtags: List<Hashtag>,
    val externalLinks: List<PostExternalLink>,
    val isCommentable: Boolean,
    val likeable: Boolean,
    val shareable: Boolean,
    var isPinned: Boolean
) : Identifiable {

    /**
     * Changing content or formattedContent leaves span as it was, so the two can drift apart.
     */
    var span: SpannableString? = null
    /**
     * A PublishSubject emits only to observers that are subscribed at the time, so a tap sent
     * before subscribing is lost.
     */
    val onMentionClick: PublishSubject<Mention> = PublishSubject.create()
    val onHashtagClick: PublishSubject<Hashtag> = PublishSubject.create()

    /**
     * This is the same value as liked, so reading or writing either one affects the other.
     */
    var isLiked: Boolean
        get() = liked
        /**
         * Without this annotation Kotlin would name the setter setLiked, the same JVM name as
         * liked's own setter, and the two would clash.
         */
        @JvmName("setIsLiked")
        set(value) {
            liked = value
        }

    /**
     * Each has* check is true once its list holds at least one item; an empty list gives false.
     */
    fun hasGif(): Boolean = gifs.isNotEmpty()

    fun hasVideo(): Boolean = videos.isNotEmpty()

    fun hasImage(): Boolean = images.isNotEmpty()

    /** Only for subscribers: the post names plans that may see it (isWeb). */
    val subscriberOnly: Boolean
        get() = isWeb

    fun hasActionButton(): Boolean = actionButton != null

    /** The post's first video, the one it shows. */
    val video: Video2?
        get() = videos.firstOrNull()

    /** The post's first image, which leads it. */
    val image: ImageFromApi?
        get() = images.firstOrNull()

    /**
     * commentable and isShareable only return isCommentable and shareable, for callers that use
     * these names.
     */
    val commentable: Boolean
        get() = isCommentable

    val isShareable: Boolean
        get() = shareable

    /**
     * True while the server is still processing the post's media: its first image or GIF has no
     * versions yet, or its first video no low quality version.
     */
    val isLoading: Boolean
        get() = images.firstOrNull()?.versions?.versions?.isEmpty() == true ||
                videos.firstOrNull()?.let { it.versions.lowQuality == null } == true ||
                gifs.firstOrNull()?.versions?.versions?.isEmpty() == true
}
