/*
 * Turns comment DTOs from the comments service into CommentV2 models and paged responses.
 * mapComments and mapReplies send each entry through toCommentV2, which builds the author,
 * metadata, paragraph, media, links and sticker. buildMedia, toSticker and the toImage, toGifImage
 * and toPairs extensions turn DTO version maps into ImageVersions2. The injected selectImage then
 * picks one version per image: it is asked for 300 for avatars and stickers, and 700 for media
 * images and GIFs. The mapper keeps no state between calls.
 */
package app.comments4

import app.comments3.CommentAuthor
import app.comments3.CommentMetadata
import app.comments3.CommentV2
import app.comments3.StickerData2
import app.posts2.Hashtag
import app.posts2.Mention
import app.posts2.MediaType2
import app.posts2.Paragraph
import app.posts2.PostExternalLink
import app.posts2.PostMedia
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersion2
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2
import uk.co.valroro.disciple.core.service.comments.dto.CommentDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentImageVersionDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentImageVersionsDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentRepliesResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentWallGifDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentsResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.StickerDto

/**
 * selectImage may return null; callers turn that into a null avatar or sticker, or an empty media
 * URL with null dimensions.
 */
class CommentMapper(
  val selectImage: (ImageVersions2, Float) -> ImageVersion2?,
) {
  /**
   * Keeps the input order and any duplicates; an empty list gives an empty list.
   */
  fun likeableIds(comments: List<CommentDto>): List<Long> {
    return ArrayList(comments.map { comment ->
      comment.id
    })
  }

  /**
   * inThread becomes metadata.isReply. A missing display name becomes "", and the avatar URL is
   * null when there is no avatar or no version is selected.
   */
  fun toCommentV2(entry: CommentDto, inThread: Boolean): CommentV2 {
    return CommentV2(
      id = entry.id.toString(),
      replyToId = entry.replyToId,
      commentAuthor = CommentAuthor(
        id = entry.author.id.toString(),
        displayName = entry.author.displayName ?: "",
        verified = entry.author.verified,
        avatar = entry.author.avatar
          ?.let { it.toImage() }
          ?.versions
          ?.let { selectImage(it, 300f) }
          ?.baseUrl,
      ),
      commentMetadata = CommentMetadata(
        isEdited = entry.edited,
        isReply = inThread,
        publishedAt = entry.publishedAt,
        liked = entry.liked,
        likedCount = entry.likesCount,
        aspectRatio = entry.aspectRatio,
        repliesCount = entry.repliesCount,
      ),
      paragraph = Paragraph(
        text = entry.content,
        edited = entry.edited,
        hashtags = entry.hashtags.map { hashtag ->
          Hashtag(
            text = hashtag.text,
            indices = hashtag.indices,
          )
        },
        mentions = entry.mentions.map { mention ->
          Mention(
            userId = mention.userId,
            indices = mention.indices,
          )
        },
      ),
      media = buildMedia(entry),
      links = entry.externalLinks.map { externalLink ->
        PostExternalLink(
          canonicalUrl = externalLink.canonicalUrl,
          url = externalLink.ogMetadata.url.ifEmpty { externalLink.canonicalUrl ?: "" },
          type = externalLink.ogMetadata.type,
          imageUrl = externalLink.ogMetadata.imageUrl,
          title = externalLink.ogMetadata.title,
          siteName = externalLink.ogMetadata.siteName,
          description = externalLink.ogMetadata.description,
        )
      },
      stickerData = toSticker(entry.sticker),
    )
  }

  /**
   * Output order is fixed: all images, then all GIFs, then all videos, each keeping its DTO order.
   */
  fun buildMedia(dto: CommentDto): List<PostMedia> = buildList {
    addAll(dto.images
      .map { image -> image.toImage() }
      .map { imageFromApi ->
        val loadMedia = selectImage(imageFromApi.versions, 700f)
        // checkForAd is always false for images and GIFs; only videos carry the DTO flag.
        PostMedia(
          id = imageFromApi.id,
          type = MediaType2.IMAGE,
          url = loadMedia?.baseUrl.orEmpty(),
          checkForAd = false,
          width = loadMedia?.width,
          height = loadMedia?.height,
        )
      })
    // GIF entries come from their webp versions only, and each gets the id "0".
    addAll(dto.gifs
      .map { image -> image.toGifImage() }
      .map { imageFromApi ->
        val loadMedia = selectImage(imageFromApi.versions, 700f)
        PostMedia(
          id = imageFromApi.id,
          type = MediaType2.GIF,
          url = loadMedia?.baseUrl.orEmpty(),
          checkForAd = false,
          width = loadMedia?.width,
          height = loadMedia?.height,
        )
      })
    // Videos are not passed through selectImage; their URL is the thumbnail URL, or "" when
    // absent, with the thumbnail dimensions.
    addAll(dto.videos
      .map { video ->
        PostMedia(
          id = video.id.toString(),
          type = MediaType2.VIDEO,
          url = video.thumbnailUrl.orEmpty(),
          checkForAd = video.checkForAd,
          width = video.thumbnailDimensions.width,
          height = video.thumbnailDimensions.height,
        )
      })
  }

  /**
   * Replies are mapped with inThread false, the same as top-level comments, so their isReply is
   * false.
   */
  fun mapReplies(entry: CommentRepliesResponseDto): CommentsV2Response {
    return CommentsV2Response(
      comments = entry.replies.map { toCommentV2(it, false) },
      next = entry.meta.next,
    )
  }

  /**
   * Only meta.next is carried over from the response meta.
   */
  fun mapComments(entry: CommentsResponseDto): CommentsV2Response {
    return CommentsV2Response(
      comments = entry.comments.map { toCommentV2(it, false) },
      next = entry.meta.next,
    )
  }

  /**
   * The GIF DTO carries no id used here, so every result has id "0", which is not unique across
   * GIFs.
   */
  fun CommentWallGifDto.toGifImage(): ImageFromApi {
    val versions = webp
      .versions
      .map { version -> version.toPairs() }
      .associate { pair -> pair.first to pair.second }
    return ImageFromApi(
      id = 0.toString(),
      versions = ImageVersions2(versions),
    )
  }

  fun CommentImageVersionsDto.toImage(): ImageFromApi {
    return ImageFromApi(
      id = id.toString(),
      versions = ImageVersions2(versions.entries.associate { it.toPairs() }),
    )
  }

  /**
   * Null DTO fields become "" or 0, so a version with unknown size reports width and height 0.
   */
  fun Map.Entry<String, CommentImageVersionDto>.toPairs(): Pair<String, ImageVersion2> {
    return key to ImageVersion2(
      baseUrl = value.baseUrl.orEmpty(),
      thumbnailUrl = value.thumbnailUrl.orEmpty(),
      extension = value.extension.orEmpty(),
      mimeType = value.mimeType.orEmpty(),
      width = value.width ?: 0,
      height = value.height ?: 0,
    )
  }

  /**
   * PNG is preferred over webp. The result is null when the DTO is null, both formats are missing,
   * or selectImage finds no version.
   */
  fun toSticker(dto: StickerDto?): StickerData2? {
    return (dto?.png ?: dto?.webp)
      ?.toImage()
      ?.versions
      ?.let { selectImage(it, 300f) }
      ?.baseUrl
      ?.let { baseUrl ->
        dto?.let { StickerData2(it.id, baseUrl) }
      }
  }
}
