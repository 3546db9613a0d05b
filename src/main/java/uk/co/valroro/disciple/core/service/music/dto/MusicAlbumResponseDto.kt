/*
 * Wraps one album of the music archive; album is null when absent.
 */
package uk.co.valroro.disciple.core.service.music.dto

data class MusicAlbumResponseDto(
        val album: MusicArchiveItemDto? = null
)
