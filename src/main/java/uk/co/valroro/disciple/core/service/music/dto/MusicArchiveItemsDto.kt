package uk.co.valroro.disciple.core.service.music.dto

import uk.co.valroro.disciple.core.service.common.MetaPaginationDto

/**
 * One page of archive items; ArchiveItemsDtoInOut reads it from "folders", "files" or "albums".
 */
data class MusicArchiveItemsDto(
        val archiveItems: List<MusicArchiveItemDto>,
        val meta: MetaPaginationDto?
)
