package uk.co.valroro.disciple.core.service.posts.dto

import uk.co.valroro.disciple.core.service.video.dto.PostShareLinkDto

/**
 * The share link of a post (url, post_id, code), as the video service reads it too.
 */
typealias ShareLinkDto = PostShareLinkDto
