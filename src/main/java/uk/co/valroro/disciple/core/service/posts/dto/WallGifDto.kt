package uk.co.valroro.disciple.core.service.posts.dto

import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto

/**
 * A gif attached to a post; only its webp versions are shown.
 */
data class WallGifDto(
        val webp: CommonImageVersionsDto
)
