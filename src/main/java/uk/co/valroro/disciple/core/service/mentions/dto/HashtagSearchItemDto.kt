package uk.co.valroro.disciple.core.service.mentions.dto

/**
 * Hashtag suggestions while typing come in the same shape as the hashtag search.
 */
typealias HashtagSearchItemDto = uk.co.valroro.disciple.core.service.hashtag.dto.HashtagSearchItemDto
