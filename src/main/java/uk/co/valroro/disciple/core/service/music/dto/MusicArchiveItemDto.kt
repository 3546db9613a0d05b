package uk.co.valroro.disciple.core.service.music.dto

/**
 * An item of the music archive (album, folder or track).
 */
data class MusicArchiveItemDto(
        val id: Long,
        val name: String? = null,
        val fileType: String? = null,
        val file: MusicArchiveImageDto? = null,
        val meta: MusicMetadataDto? = null,
        val premiumOnly: Boolean = false
)
