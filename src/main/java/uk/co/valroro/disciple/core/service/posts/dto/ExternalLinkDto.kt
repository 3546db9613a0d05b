package uk.co.valroro.disciple.core.service.posts.dto

import uk.co.valroro.disciple.core.service.comments.dto.CommentOgMetadataDto

/**
 * A link found in a post, with the Open Graph data of the page it points at.
 */
data class ExternalLinkDto(
        val canonicalUrl: String? = null,
        val ogMetadata: CommentOgMetadataDto = CommentOgMetadataDto()
)
