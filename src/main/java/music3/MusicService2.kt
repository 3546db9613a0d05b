/*
 * Declares music lookups that each return an Observable of Either, with a BasicError on the left
 * or the response DTO on the right. The album lookup takes a nullable Long profile id, while the
 * other two take a String.
 */
package music3

import io.reactivex.Observable as m_2

import core.either.Either

import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.music.dto.MusicAlbumResponseDto
import uk.co.valroro.disciple.core.service.music.dto.MusicArchiveItemsDto
import uk.co.valroro.disciple.core.service.music.dto.MusicTracksDto

interface MusicService2 {

    fun getMusicArchive(profileId: String): m_2<Either<BasicError, MusicArchiveItemsDto>>

    fun getMusicAlbum(profileId: Long?): m_2<Either<BasicError, MusicAlbumResponseDto>>

    fun getMusicTracks(profileId: String): m_2<Either<BasicError, MusicTracksDto>>
}
