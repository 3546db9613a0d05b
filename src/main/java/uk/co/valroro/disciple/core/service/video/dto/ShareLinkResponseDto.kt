/*
 * Wraps one post share link as the payload of a share-link response.
 */
package uk.co.valroro.disciple.core.service.video.dto

class ShareLinkResponseDto(
    var postShareLink: PostShareLinkDto)
