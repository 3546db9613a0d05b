package uk.co.valroro.disciple.core.service.comments.dto

import org.joda.time.DateTime
import uk.co.valroro.disciple.core.service.posts.dto.ExternalLinkDto

/**
 * One comment or reply; replyToId is the id of the comment it answers, null for a top-level one.
 * liked is set afterwards from the user's likes.
 */
data class CommentDto(
        val id: Long,
        val replyToId: String? = null,
        val author: CommentAuthorDto,
        val edited: Boolean = false,
        val publishedAt: DateTime? = null,
        var liked: Boolean = false,
        val likesCount: Int = 0,
        val aspectRatio: Float? = null,
        val repliesCount: Int = 0,
        val content: String? = null,
        val hashtags: List<CommentHashtagDto> = emptyList(),
        val mentions: List<CommentMentionDto> = emptyList(),
        val externalLinks: List<ExternalLinkDto> = emptyList(),
        val images: List<CommentImageVersionsDto> = emptyList(),
        val gifs: List<CommentWallGifDto> = emptyList(),
        val videos: List<CommentVideoDto> = emptyList(),
        val sticker: StickerDto? = null
)
