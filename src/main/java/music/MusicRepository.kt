/*
 * Implements MusicService2 over a Retrofit music API. Each of the three calls is wrapped so that a
 * successful DTO is emitted as Right and any stream error is emitted as Left instead of ending in
 * onError. The repository sets no schedulers and passes the DTOs through untouched; threading is
 * left to the Retrofit observables and their callers.
 */
package music

import io.reactivex.Observable as m_2
import core.either.Either
import core.either.Either.Left
import core.either.Either.Right
import music3.MusicService2
import uk.co.valroro.disciple.backend.service.music.MusicServiceRetrofit
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.music.dto.MusicAlbumResponseDto
import uk.co.valroro.disciple.core.service.music.dto.MusicArchiveItemsDto
import uk.co.valroro.disciple.core.service.music.dto.MusicTracksDto

public class MusicRepository(private val retrofit: MusicServiceRetrofit) : MusicService2 {
    public override fun getMusicArchive(albumType: String):
    m_2<Either<BasicError, MusicArchiveItemsDto>> {
        // onErrorReturn emits one Left and then completes, so after a failure the stream ends and
        // a retry needs a new call.
        return retrofit.getMusicAlbums(albumType).map { this.toArchiveItemsResult(dto = it) }.onErrorReturn { this.toArchiveItemsError(error = it) }
    }

    public override fun getMusicAlbum(albumId: Long?):
    m_2<Either<BasicError, MusicAlbumResponseDto>> {
        // A null albumId is passed through unchanged to the Retrofit call.
        return retrofit.getMusicAlbum(albumId = albumId).map {
            this.toAlbumResult(dto = it) }.onErrorReturn {
            this.toAlbumError(error = it) }
    }

    public override fun getMusicTracks(musicAlbumId: String):
    m_2<Either<BasicError, MusicTracksDto>> {
        return retrofit.getMusicTracks(albumId = musicAlbumId).map {
            this.toTracksResult(dto = it) }.onErrorReturn {
            this.toTracksError(error = it) }
    }

    private fun toArchiveItemsResult(dto: MusicArchiveItemsDto): Either<BasicError, MusicArchiveItemsDto> {
        return Right(value = dto)
    }

    private fun toArchiveItemsError(error: Throwable): Either<BasicError, MusicArchiveItemsDto> {
        // For example, an exception with the localized message "timeout" becomes
        // Left(BasicError(-1, "timeout", exception)), and a null message becomes an empty string.
        // The other two error mappers build the same error.
        return Left(value = BasicError(errorCode = -1, errorMessage = error.getLocalizedMessage() ?: "",
                exception = error))
    }

    private fun toAlbumResult(dto: MusicAlbumResponseDto): Either<BasicError, MusicAlbumResponseDto> {
        return Right(value = dto)
    }

    private fun toAlbumError(error: Throwable): Either<BasicError, MusicAlbumResponseDto> {
        return Left(value = BasicError(errorCode = -1, errorMessage = error.getLocalizedMessage() ?: "",
                exception = error))
    }

    private fun toTracksResult(dto: MusicTracksDto): Either<BasicError, MusicTracksDto> {
        return Right(value = dto)
    }

    private fun toTracksError(error: Throwable): Either<BasicError, MusicTracksDto> {
        return Left(value = BasicError(errorCode = -1, errorMessage = error.getLocalizedMessage() ?: "",
                exception = error))
    }
}
