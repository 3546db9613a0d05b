/*
 * Converts article DTOs from the service layer into repository model objects. toAsset copies an
 * asset DTO field by field and hands its nested file DTO to toFile, and toAssetFromResponse
 * unwraps a response DTO and delegates to toAsset.
 */
package article2

import uk.co.valroro.disciple.core.repository.article.model.ArticleAsset
import uk.co.valroro.disciple.core.repository.article.model.ArticleFile
import uk.co.valroro.disciple.core.service.article.dto.ArticleAssetDto
import uk.co.valroro.disciple.core.service.article.dto.ArticleFileDto
import uk.co.valroro.disciple.core.service.article.dto.ArticleResponseDto

object ArticleAssetMapper {

    fun toAsset(entry: ArticleAssetDto): ArticleAsset {
        return ArticleAsset(
            entry.id,
            entry.name,
            entry.fileType,
            entry.premiumOnly,
            entry.productName,
            entry.contentTags,
            entry.meta,
            entry.downloadable,
            entry.commentsCount,
            entry.likesCount,
            toFile(entry.file)
        )
    }

    private fun toFile(dto: ArticleFileDto?): ArticleFile? {
        return if (dto == null) {
            null
        } else {
            // A missing commentable or likeable flag becomes true, so a file whose DTO leaves them
            // null still allows comments and likes.
            ArticleFile(
                dto.id,
                dto.title,
                dto.summary,
                dto.publishedAt,
                dto.publicUrl,
                dto.displayUrl,
                dto.commentable ?: true,
                dto.likeable ?: true
            )
        }
    }

    fun toAssetFromResponse(entry: ArticleResponseDto) = toAsset(entry.asset)
}
