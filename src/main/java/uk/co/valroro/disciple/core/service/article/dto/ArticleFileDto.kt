package uk.co.valroro.disciple.core.service.article.dto

import org.joda.time.DateTime

/**
 * The article itself: its texts, where it is published and whether it takes comments and likes.
 */
data class ArticleFileDto(
        val id: Long,
        val title: String? = null,
        val summary: String? = null,
        val publishedAt: DateTime? = null,
        val publicUrl: String? = null,
        val displayUrl: String? = null,
        val commentable: Boolean? = null,
        val likeable: Boolean? = null
)
