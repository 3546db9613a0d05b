/*
 * Wraps the single article asset returned for one article.
 */
package uk.co.valroro.disciple.core.service.article.dto

data class ArticleResponseDto(
        val asset: ArticleAssetDto
)
