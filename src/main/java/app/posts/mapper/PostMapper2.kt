/*
 * Converts service-layer post DTOs into WallPost view models, with helpers that collect post ids
 * and poll-question ids from a page of DTOs. toPost is the entry point: it passes each DTO to
 * private mappers for metadata, body, author, buttons, links, media and poll, and asks the
 * injected PaywallPlanMapper for the plans the post requires. Choosing an image version is left to
 * the injected selectImage function, which takes a version set and a minimum width and may return
 * null. The class itself keeps no state between calls.
 */
package app.posts.mapper

import billing2.PaywallPlanMapper
import billing5.Paywall
import app.image.ImageMapper
import app.posts2.Hashtag
import app.posts2.MediaType2
import app.posts2.Mention
import app.posts2.Paragraph
import app.poll.PollModel as Poll2
import app.poll.QuestionModel as PollQuestion
import app.posts2.PostActionButton
import app.posts2.PostAuthor
import app.posts2.PostExternalLink
import app.posts2.PostHighlight
import app.posts2.PostImageLink
import app.posts2.PostMedia
import app.posts2.WallPost
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersion2
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2
import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto
import uk.co.valroro.disciple.core.service.posts.dto.PostDto
import uk.co.valroro.disciple.core.service.posts.dto.WallGifDto

class PostMapper2(
    private val getRequiredSubscription: PaywallPlanMapper,
    private val selectImage: (versions: ImageVersions2, minWidth: Float) -> ImageVersion2?
) {

    fun postIds(posts: List<PostDto>): List<Long> {
        // distinct keeps the first occurrence of each id in input order, so ids [5, 3, 5] give [5,
        // 3].
        return posts.map { it.id }.distinct()
    }

    fun pollQuestionIds(posts: List<PostDto>): List<Long> {
        // Posts whose poll is null are skipped. Question ids are not deduplicated, so an id found
        // in two posts appears twice.
        return posts.mapNotNull { it.poll }.flatMap { it.questions.map { it.id } }
    }

    /**
     * Every gif gets the literal id "0", so gif PostMedia items all share that id. Only the webp
     * version set is read.
     */
    private fun gifToImage(dto: WallGifDto): ImageFromApi {
        return ImageFromApi(
            "0",
            ImageVersions2(ImageMapper.toImageVersions(dto.webp.versions))
        )
    }

    /**
     * The numeric DTO id becomes a string, and the versions pass through ImageMapper before being
     * wrapped.
     */
    fun toImageFromApi(it: CommonImageVersionsDto): ImageFromApi =
        ImageFromApi(
            it.id.toString(),
            ImageVersions2(ImageMapper.toImageVersions(it.versions))
        )

    /**
     * imageLink.shareable defaults to false when links or links.image is missing. isLoading takes
     * the value of hasMediaVersions.
     */
    fun toPost(post: PostDto, paywall: Paywall): WallPost {
        return WallPost(
            id = post.id.toString(),
            metadata = toMetadata(post),
            paragraph = toBody(post),
            author = toAuthor(post),
            buttons = toActionButtons(post),
            links = toExternalLinks(post),
            imageLink = PostImageLink(post.links?.image?.url, post.links?.image?.shareable ?: false),
            media = toMediaItems(post),
            poll = toPoll(post),
            isLoading = hasMediaVersions(post),
            requiredPlans = getRequiredSubscription.getAvailablePlans(paywall, post)
        )
    }

    /**
     * The result lists all images, then all gifs, then all videos, each in DTO order. Empty lists
     * add nothing.
     */
    fun toMediaItems(post: PostDto): List<PostMedia> {
        val mediaItems = mutableListOf<PostMedia>()
        mediaItems.addAll(post.images.map { dto: CommonImageVersionsDto ->
            toImageFromApi(dto).let { imageDto ->
                val imageVersion = selectImage(imageDto.versions, 1024F)

                // When selectImage returns null for the 1024 request, url becomes an empty string
                // and width and height are null.
                PostMedia(
                    id = imageDto.id,
                    type = MediaType2.IMAGE,
                    url = imageVersion?.baseUrl.orEmpty(),
                    checkForAd = false,
                    width = imageVersion?.width,
                    height = imageVersion?.height
                )
            }
        })
        mediaItems.addAll(post.gifs.map { dto: WallGifDto ->
            dto.let(::gifToImage).let { imageDto ->
                val imageVersion = selectImage(imageDto.versions, 1024F)

                PostMedia(
                    id = imageDto.id,
                    type = MediaType2.GIF,
                    url = imageVersion?.baseUrl.orEmpty(),
                    checkForAd = false,
                    width = imageVersion?.width,
                    height = imageVersion?.height
                )
            }
        })
        // Videos skip selectImage and use the thumbnail URL and its dimensions directly.
        // checkForAd is read from the DTO, whereas images and gifs always set it to false.
        mediaItems.addAll(post.videos.map {
            PostMedia(
                id = it.id.toString(),
                type = MediaType2.VIDEO,
                url = it.thumbnailUrl.orEmpty(),
                checkForAd = it.checkForAd,
                width = it.thumbnailDimensions.width,
                height = it.thumbnailDimensions.height
            )
        })
        return mediaItems
    }

    private fun toPoll(dto: PostDto): Poll2? {
        // A post without a poll maps to null rather than to an empty poll.
        val poll = dto.poll ?: return null

        return Poll2(
            poll.id,
            poll.endsAt,
            poll.resultsHiddenUntilFinished,
            poll.resultsHiddenUntilVoted,
            poll.questions.map {
                PollQuestion(it.id, it.content, it.voted, it.votesCount)
            }
        )
    }

    // True when the first image, video or gif of the post has no usable versions yet.
    private fun hasMediaVersions(dto: PostDto): Boolean {
        // Only the first item of each list is checked. For example, images [A] with A.versions
        // null gives an empty list after orEmpty, so this is true.
        val imageVersioned =
            dto.images.isNotEmpty() && dto.images[0].versions.orEmpty().isEmpty()
        // A video is judged only by whether its low-quality version is present.
        val videoVersioned =
            dto.videos.isNotEmpty() && dto.videos[0].versions.lowQuality == null
        val gifVersioned = dto.gifs.isNotEmpty() && dto.gifs[0].webp.versions.orEmpty().isEmpty()
        // A match for any one of the three media kinds is enough to make the result true.
        return imageVersioned || videoVersioned || gifVersioned
    }

    private fun toAuthor(dto: PostDto): PostAuthor =
        PostAuthor(
            id = dto.author.id.toString(),
            displayName = dto.author.displayName.orEmpty(),
            verified = dto.author.verified,
            avatar = dto.author.avatar?.let {
                // Avatars ask for width 200. A missing avatar, or no match from selectImage,
                // leaves avatar null.
                selectImage(toImageFromApi(it).versions, 200F)?.baseUrl
            }
        )

    private fun toActionButtons(dto: PostDto): List<PostActionButton> =
        dto.actionButton?.let {
            listOf(
                PostActionButton(
                    it.id,
                    it.text,
                    it.url,
                    it.secret,
                    it.productName
                )
            )
        }.orEmpty()

    private fun toExternalLinks(dto: PostDto): List<PostExternalLink> {
        // url prefers ogMetadata.url, then canonicalUrl, then an empty string. For example, og url
        // null with canonicalUrl "c" gives "c". Null externalLinks gives an empty list.
        return dto.externalLinks?.map {
            PostExternalLink(
                canonicalUrl = it.canonicalUrl,
                url = it.ogMetadata.url ?: it.canonicalUrl.orEmpty(),
                type = it.ogMetadata.type.orEmpty(),
                imageUrl = it.ogMetadata.imageUrl.orEmpty(),
                title = it.ogMetadata.title.orEmpty(),
                siteName = it.ogMetadata.siteName.orEmpty(),
                description = it.ogMetadata.description.orEmpty()
            )
        }.orEmpty()
    }

    /**
     * Null likeable, commentable and shareable default to true. pinnedPost is always false from
     * this mapper.
     */
    private fun toMetadata(dto: PostDto): PostHighlight {
        return PostHighlight(
            wallId = dto.wall.orEmpty(),
            edited = dto.edited,
            exclusive = dto.exclusive,
            published = dto.publishedAt,
            publicUrl = dto.publicUrl.orEmpty(),
            sponsored = dto.sponsored,
            liked = dto.liked,
            likeable = dto.likeable ?: true,
            likesCount = dto.likesCount,
            commentable = dto.commentable ?: true,
            commentsCount = dto.commentsCount,
            shareLinksCount = dto.shareLinksCount,
            shareable = dto.shareable ?: true,
            pinnedPost = false,
            subcategoryKey = dto.group?.key,
            subcategoryName = dto.group?.name,
        )
    }

    /**
     * Null hashtag or mention lists become empty lists, and each entry's indices pass through
     * unchanged.
     */
    private fun toBody(dto: PostDto): Paragraph {
        return Paragraph(
            text = dto.content,
            edited = dto.edited,
            hashtags = dto.hashtags?.map { Hashtag(it.text, it.indices) }.orEmpty(),
            mentions = dto.mentions?.map { Mention(it.userId, it.indices) }.orEmpty(),
        )
    }
}
