package uk.co.valroro.disciple.core.service.article.dto

/**
 * GET /api/v2/account/likes answers the same body for articles as for posts.
 */
typealias LikesResponseDto = uk.co.valroro.disciple.core.service.posts.dto.LikesResponseDto
