package uk.co.valroro.disciple.core.repository.article.model

/**
 * An article as the archive holds it, with its comment and like counts.
 */
data class ArticleAsset(
        val id: Long,
        val name: String?,
        val fileType: String?,
        val premiumOnly: Boolean,
        val productName: String?,
        val contentTags: List<String>?,
        val meta: Map<String, Any>?,
        val downloadable: Boolean,
        val commentsCount: Int,
        val likesCount: Int,
        val file: ArticleFile?
)
