package uk.co.valroro.disciple.core.service.article.dto

/**
 * The archive asset an article is stored as; meta is kept as the server sends it.
 */
data class ArticleAssetDto(
        val id: Long,
        val name: String? = null,
        val fileType: String? = null,
        val premiumOnly: Boolean = false,
        val productName: String? = null,
        val contentTags: List<String>? = null,
        val meta: Map<String, Any>? = null,
        val downloadable: Boolean = false,
        val commentsCount: Int = 0,
        val likesCount: Int = 0,
        val file: ArticleFileDto? = null
)
