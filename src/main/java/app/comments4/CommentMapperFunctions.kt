/*
 * Converts between the comment models and their DTOs using stateless functions that can be called
 * from any thread. toDto builds the create request that is sent. toCommentThread copies a report's
 * five fields in order. toComment turns a CommentDto into a Comment, building the author as a
 * Friend and each image through toImage.
 */
package app.comments4

import app.comments5.Comment
import app.comments5.CreateCommentRequest
import app.posts2.Hashtag
import app.posts2.Mention
import postmodel.CommentThread
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersion2
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2
import uk.co.valroro.disciple.core.service.comments.dto.CommentDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentImageVersionsDto
import uk.co.valroro.disciple.core.service.comments.dto.CreateCommentRequestDto
import uk.co.valroro.disciple.core.service.posts.dto.ReportDto

/**
 * The plain conversions of the comment calls: a request into its wire form, a report and a
 * comment (as the Comment model) back from theirs.
 */
object CommentMapperFunctions {

    /**
     * The lists are copied, so media ids added to the result later do not change the request.
     */
    fun toDto(request: CreateCommentRequest): CreateCommentRequestDto = CreateCommentRequestDto(
        content = request.content,
        subscriberOnly = request.subscriberOnly,
        images = request.images.toMutableList(),
        videos = request.videos.toMutableList(),
        gif_ids = request.gif_ids.toMutableList(),
        gif_provider = request.gif_provider,
        mediaType = request.mediaType,
        stickerId = request.stickerId,
        mentions = request.mentions,
        externalLinkUrl = request.externalLinkUrl
    )

    /**
     * Another name for toDto, so both names produce the same DTO.
     */
    fun toCreateCommentRequestDto(request: CreateCommentRequest): CreateCommentRequestDto = toDto(request)

    fun toCommentThread(report: ReportDto): CommentThread = CommentThread(
        report.id,
        report.authorId,
        report.reportableType,
        report.reportableId,
        report.reason
    )

    /**
     * Numeric ids become strings, a null display name becomes empty and a null avatar stays null.
     * A comment counts as a reply exactly when replyToId is non-null, and that id is kept as
     * replyOwnerCommentId.
     */
    fun toComment(dto: CommentDto): Comment = Comment(
        id = dto.id.toString(),
        repliesCount = dto.repliesCount,
        author = Friend(
            id = dto.author.id.toString(),
            displayName = dto.author.displayName.orEmpty(),
            verified = dto.author.verified,
            avatar = dto.author.avatar?.let(::toImage)
        ),
        content = dto.content,
        publishedAt = dto.publishedAt,
        liked = dto.liked,
        likesCount = dto.likesCount,
        images = dto.images.map(::toImage),
        aspectRatio = dto.aspectRatio,
        mentions = dto.mentions.map { Mention(it.userId, it.indices) },
        hashtags = dto.hashtags.map { Hashtag(it.text, it.indices) },
        isReply = dto.replyToId != null,
        edited = dto.edited,
        replyOwnerCommentId = dto.replyToId
    )

    /**
     * Keeps the keys of the versions map. In each version, null strings become empty and null
     * sizes become 0, so a version with no width or height yields 0 by 0.
     */
    private fun toImage(dto: CommentImageVersionsDto): ImageFromApi = ImageFromApi(
        dto.id.toString(),
        ImageVersions2(dto.versions.mapValues { (_, version) ->
            ImageVersion2(
                version.baseUrl.orEmpty(),
                version.thumbnailUrl.orEmpty(),
                version.extension.orEmpty(),
                version.mimeType.orEmpty(),
                version.width ?: 0,
                version.height ?: 0
            )
        })
    )
}
