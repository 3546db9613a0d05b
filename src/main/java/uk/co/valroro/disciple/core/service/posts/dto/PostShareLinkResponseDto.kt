package uk.co.valroro.disciple.core.service.posts.dto

import uk.co.valroro.disciple.core.service.video.dto.ShareLinkResponseDto

/**
 * The answer to POST /api/v1/posts/{post_id}/post_share_links ({"post_share_link": {...}}), the
 * same body the video service reads.
 */
typealias PostShareLinkResponseDto = ShareLinkResponseDto
