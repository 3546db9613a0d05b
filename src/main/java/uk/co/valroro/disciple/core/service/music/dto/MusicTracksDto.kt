package uk.co.valroro.disciple.core.service.music.dto

/**
 * The tracks of an album.
 */
data class MusicTracksDto(
        val tracks: List<MusicArchiveItemDto> = emptyList()
)
