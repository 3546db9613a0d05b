package uk.co.valroro.disciple.core.repository.article.model

import org.joda.time.DateTime

/**
 * An article's texts and links, and whether it may be commented on and liked.
 */
data class ArticleFile(
        val id: Long,
        val title: String?,
        val summary: String?,
        val publishedAt: DateTime?,
        val publicUrl: String?,
        val displayUrl: String?,
        val commentable: Boolean,
        val likeable: Boolean
)
