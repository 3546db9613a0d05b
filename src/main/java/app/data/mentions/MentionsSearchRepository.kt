/*
 * Adapts the Retrofit mention searches to the SearchService interface. Each emitted response is
 * wrapped in Either.Right, and any stream error becomes an Either.Left. Because onErrorReturn
 * turns the error into a value, subscribers receive failures through onNext, after which the
 * stream completes.
 */
package app.data.mentions

import io.reactivex.Observable as m_2
import core.either.Either
import mentions2.SearchService
import uk.co.valroro.disciple.backend.service.mentions.MentionsServiceRetrofit
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.mentions.dto.SearchHashtagsResponseDto
import uk.co.valroro.disciple.core.service.mentions.dto.SearchUsersResponseDto

class MentionsSearchRepository(private val retrofit: MentionsServiceRetrofit) : SearchService {

    /**
     * The text is passed to Retrofit unchanged; both outcomes share the Either type, so callers
     * branch on Left or Right.
     */
    override fun searchHashtags(text: String): m_2<Either<BasicError, SearchHashtagsResponseDto>> {
        return retrofit.searchHashtags(text)
            .map { dto -> mapHashtagsSuccess(dto) }
            .onErrorReturn { e -> mapHashtagsError(e) }
    }

    /**
     * Same error handling as searchHashtags; both displayName and postId are forwarded as given.
     */
    override fun searchUsers(displayName: String, postId: String): m_2<Either<BasicError, SearchUsersResponseDto>> {
        return retrofit.searchUsers(displayName, postId)
            .map { dto -> mapUsersSuccess(dto) }
            .onErrorReturn { e -> mapUsersError(e) }
    }

    private companion object {
        fun mapHashtagsSuccess(dto: SearchHashtagsResponseDto): Either<BasicError, SearchHashtagsResponseDto> {
            return Either.Right(dto)
        }

        fun mapHashtagsError(e: Throwable): Either<BasicError, SearchHashtagsResponseDto> {
            // Every failure gets the same code, -1. A null localized message becomes "", and the
            // original Throwable is kept for inspection.
            return Either.Left(BasicError(-1, e.localizedMessage ?: "", e))
        }

        fun mapUsersSuccess(dto: SearchUsersResponseDto): Either<BasicError, SearchUsersResponseDto> {
            return Either.Right(dto)
        }

        fun mapUsersError(e: Throwable): Either<BasicError, SearchUsersResponseDto> {
            // Built the same way as the hashtag error, so callers can handle both searches alike.
            return Either.Left(BasicError(-1, e.localizedMessage ?: "", e))
        }
    }
}
