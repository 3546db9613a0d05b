/*
 * Converts post-service DTOs into the repository and app model objects used for posts. toPost is
 * the entry point. It fills each nested part through the other mappers here and calls itself for a
 * highlighted comment. The one injected dependency, the PaywallPlanMapper, is consulted once for
 * every post it maps, including each highlighted comment. The extension converters are members, so
 * they can only be called from inside this class or within its scope.
 */
package app.posts.mapper

import app.groups.GroupMappers
import app.image.ImageMapper
import app.posts2.PostActionButton as ActionButton
import postmodel.CommentThread
import app.posts2.PostExternalLink as ExternalLink2
import app.posts2.Hashtag
import app.posts2.Mention
import postmodel.ThumbnailDimensions
import postmodel.Video2
import postmodel.VideoVersion
import postmodel.VideoVersions
import billing2.PaywallPlanMapper
import billing5.Paywall
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2
import uk.co.valroro.disciple.core.kernel.model.value.MediaType
import uk.co.valroro.disciple.core.kernel.model.value.Relationship
import uk.co.valroro.disciple.core.repository.posts.model.entity.ImageLink
import uk.co.valroro.disciple.core.repository.posts.model.entity.Poll
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post
import uk.co.valroro.disciple.core.repository.posts.model.entity.Question
import uk.co.valroro.disciple.core.repository.posts.model.entity.ShareLink
import uk.co.valroro.disciple.core.service.posts.dto.ActionButtonDto
import uk.co.valroro.disciple.core.service.posts.dto.AuthorDto
import uk.co.valroro.disciple.core.service.posts.dto.ExternalLinkDto
import uk.co.valroro.disciple.core.service.posts.dto.HashtagDto
import uk.co.valroro.disciple.core.service.posts.dto.LinksDto
import uk.co.valroro.disciple.core.service.posts.dto.MentionDto
import uk.co.valroro.disciple.core.service.posts.dto.PollDto
import uk.co.valroro.disciple.core.service.posts.dto.PostDto
import uk.co.valroro.disciple.core.service.posts.dto.QuestionDto
import uk.co.valroro.disciple.core.service.posts.dto.ReportDto
import uk.co.valroro.disciple.core.service.posts.dto.ShareLinkDto
import uk.co.valroro.disciple.core.service.posts.dto.VideoDto
import uk.co.valroro.disciple.core.service.posts.dto.VideoThumbnailDimensionsDto
import uk.co.valroro.disciple.core.service.posts.dto.VideoVersionDto
import uk.co.valroro.disciple.core.service.posts.dto.VideoVersionsDto
import uk.co.valroro.disciple.core.service.posts.dto.WallGifDto

/**
 * getRequiredSubscription is only used to decide isWeb in toPost. It is held for the mapper's
 * lifetime and shared by every call.
 */
class PostMapper (
    private val getRequiredSubscription: PaywallPlanMapper
){
    /**
     * isWeb is true exactly when getAvailablePlans returns a non-empty collection for this paywall
     * and DTO. A highlightedComment is mapped recursively with the same paywall, so nesting stops
     * only where the DTO chain ends. The nullable flags commentable, likeable and shareable count
     * null as false, and null mention, hashtag or external-link lists become empty lists.
     * formattedContent is always null and isPinned always false at this point.
     */
    fun toPost(dto: PostDto, paywall: Paywall): Post =
            Post(
                    dto.id.toString(),
                    dto.likesCount,
                    dto.commentsCount,
                    dto.shareLinksCount,
                    isWeb = getRequiredSubscription.getAvailablePlans(paywall, dto).isNotEmpty(),
                    liked = dto.liked,
                    sponsored = dto.sponsored,
                    exclusive = dto.exclusive,
                    publicUrl = dto.publicUrl,
                    wall = dto.wall,
                    edited = dto.edited,
                    group = GroupMappers.toGroup(dto.group),
                    actionButton = toActionButton(dto.actionButton),
                    highlightedComment = dto.highlightedComment?.let { toPost(it, paywall) },
                    link = toImageLink(dto.links),
                    poll = toPoll(dto.poll),
                    author = toFriend(dto.author),
                    content = dto.content,
                    formattedContent = null,
                    publishedAt = dto.publishedAt,
                    images = dto.images.map { ImageMapper.toImage(it) },
                    videos = dto.videos.map { it.toVideo() },
                    gifs = dto.gifs.map { it.toImageFromApi() },
                    mediaType = MediaType.getByName(dto.mediaType),
                    aspectRatio = dto.aspectRatio,
                    mentions = dto.mentions?.map { it.toMention() }.orEmpty(),
                    hashtags = dto.hashtags?.map { it.toHashtag() }.orEmpty(),
                    externalLinks = dto.externalLinks?.map { toExternalLink(it) }.orEmpty(),

                    isCommentable = dto.commentable == true,
                    likeable = dto.likeable == true,
                    shareable = dto.shareable == true,
                    isPinned = false
            )

    fun toShareLink(entry: ShareLinkDto) = ShareLink(entry.url, entry.postId, entry.code)

    /**
     * A null DTO maps to null. Otherwise each question is converted with toQuestion, keeping its
     * order.
     */
    fun toPoll(dto: PollDto?) = if (dto == null) null
    else Poll(
            dto.id,
            dto.endsAt,
            dto.resultsHiddenUntilFinished,
            dto.resultsHiddenUntilVoted,
            dto.questions.map { toQuestion(it) }
    )

    fun toQuestion(dto: QuestionDto) = Question(dto.id, dto.content, dto.voted, dto.votesCount)

    /**
     * A null LinksDto gives null. A present one with no image gives an ImageLink whose url is null
     * and whose shareable flag is false.
     */
    fun toImageLink(dto: LinksDto?) = if (dto != null) ImageLink(dto.image?.url, dto.image?.shareable ?: false) else null

    /**
     * Builds a CommentThread from the report's five fields, passed in the order id, authorId,
     * reportableType, reportableId, reason.
     */
    fun toReport(entry: ReportDto) = CommentThread(
            entry.id,
            entry.authorId,
            entry.reportableType,
            entry.reportableId,
            entry.reason
    )

    /**
     * Each missing Open Graph field becomes an empty string, so every field but canonicalUrl is
     * non-null. For example, a null siteName gives "". canonicalUrl is passed through as given.
     */
    fun toExternalLink(dto: ExternalLinkDto) = ExternalLink2(
            canonicalUrl = dto.canonicalUrl,
            imageUrl = dto.ogMetadata.imageUrl ?: "",
            type = dto.ogMetadata.type ?: "",
            url = dto.ogMetadata.url ?: "",
            siteName = dto.ogMetadata.siteName?: "",
            title = dto.ogMetadata.title?: "",
            description = dto.ogMetadata.description?: ""
    )

    /**
     * A null displayName becomes "". A null relationship is looked up as "no_relation" through
     * Relationship.getByName. The avatar is mapped only when present and is null otherwise.
     */
    fun toFriend(entry: AuthorDto) = entry.let {
        Friend(it.id.toString(),
                it.displayName.orEmpty(),
                Relationship.getByName(entry.relationship ?: "no_relation"),
                it.acceptsFriendsRequests,
                it.verified,
                it.avatar?.let(ImageMapper::toImage)
        )
    }

    /**
     * A null DTO gives null. Otherwise the five button fields are copied inside run, which reads
     * them from the DTO receiver.
     */
    fun toActionButton(dto: ActionButtonDto?): ActionButton? = dto?.run { ActionButton(id, text, url, secret, productName) }


    /**
     * Every gif gets the same fixed id "0". Only the webp versions are used to build the image
     * versions.
     */
    fun WallGifDto.toImageFromApi() = ImageFromApi(
            "0",
            ImageVersions2(ImageMapper.toImageVersions(webp.versions))
    )

    /**
     * thumbnailDimensions is converted without a null check, while versions goes through
     * toVideoVersions so that each quality is handled separately.
     */
    fun VideoDto.toVideo() =
            Video2(id,
                    versions.toVideoVersions(),
                    playlistUrl,
                    checkForAd,
                    thumbnailUrl,
                    thumbnailDimensions.toThumbnailDimensions()
            )

    /**
     * Each quality level is converted on its own. A missing level leaves that slot null and does
     * not affect the others.
     */
    fun VideoVersionsDto.toVideoVersions() = VideoVersions(
            lowQuality?.toVideoVersion(),
            mediumQuality?.toVideoVersion(),
            highQuality?.toVideoVersion()
    )

    fun VideoThumbnailDimensionsDto.toThumbnailDimensions() = ThumbnailDimensions(
            width,
            height
    )

    fun VideoVersionDto.toVideoVersion() = VideoVersion(
            baseUrl,
            thumbnailUrl,
            width,
            height
    )

    /**
     * indices are passed through unchanged, and toHashtag does the same with its own indices.
     */
    fun MentionDto.toMention() = Mention(userId, indices)

    fun HashtagDto.toHashtag() = Hashtag(text, indices)

}
