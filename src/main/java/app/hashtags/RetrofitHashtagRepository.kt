/*
 * Adapts the Retrofit hashtag endpoints to HashtagService by wrapping each call's result in
 * Either. Every public method follows the same path: a success value is wrapped in Right. Any
 * error emitted by the Retrofit observable is turned by onErrorReturn into a single Left item,
 * after which the stream completes instead of signalling onError. The eight private helpers form
 * four success/error pairs that differ only in their value type.
 */
package app.hashtags

import io.reactivex.Observable as m_2
import core.either.Either
import okhttp3.ResponseBody as e0_2
import hashtag.HashtagService
import uk.co.valroro.disciple.backend.service.hashtags.HashtagsServiceRetrofit
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.hashtag.dto.HashTagFollowingResponseDto
import uk.co.valroro.disciple.core.service.hashtag.dto.HashtagSearchResponseDto

class RetrofitHashtagRepository(val retrofit: HashtagsServiceRetrofit) : HashtagService {

    /**
     * Passes the tag text plus an empty string as the second argument of followHashTag, and
     * returns the raw ResponseBody untouched on success.
     */
    override fun followHashtag(text: String): m_2<Either<BasicError, e0_2>> {
        return retrofit.followHashTag(text, "")
                .map { mapFollowSuccess(it) }
                .onErrorReturn { mapFollowError(it) }
    }

    override fun getFollowedHashtags(): m_2<Either<BasicError, HashTagFollowingResponseDto>> {
        return retrofit.getFollowedHashtags()
                .map { mapFollowedSuccess(it) }
                .onErrorReturn { mapFollowedError(it) }
    }

    override fun searchHashtags(query: String): m_2<Either<BasicError, HashtagSearchResponseDto>> {
        return retrofit.searchHashtags(query)
                .map { mapSearchSuccess(it) }
                .onErrorReturn { mapSearchError(it) }
    }

    /**
     * Unlike followHashtag, the underlying call takes only the tag text.
     */
    override fun unfollowHashTag(text: String): m_2<Either<BasicError, e0_2>> {
        return retrofit.unfollowHashTag(text)
                .map { mapUnfollowSuccess(it) }
                .onErrorReturn { mapUnfollowError(it) }
    }

    private fun mapFollowSuccess(value: e0_2): Either<BasicError, e0_2> =
            Either.Right(value)

    /**
     * Every error carries the fixed code -1, so callers cannot tell failures apart by code. The
     * message falls back to an empty string when localizedMessage is null, and the original
     * throwable is kept as the exception.
     */
    private fun mapFollowError(error: Throwable): Either<BasicError, e0_2> =
            Either.Left(
                    BasicError(
                            errorCode = -1,
                            errorMessage = error.localizedMessage ?: "",
                            exception = error)
            )

    private fun mapFollowedSuccess(value: HashTagFollowingResponseDto): Either<BasicError, HashTagFollowingResponseDto> =
            Either.Right(value)

    /**
     * Builds the same Left shape as mapFollowError, differing only in the Right type.
     */
    private fun mapFollowedError(error: Throwable): Either<BasicError, HashTagFollowingResponseDto> =
            Either.Left(
                    BasicError(
                            errorCode = -1,
                            errorMessage = error.localizedMessage ?: "",
                            exception = error)
            )

    private fun mapSearchSuccess(value: HashtagSearchResponseDto): Either<BasicError, HashtagSearchResponseDto> =
            Either.Right(value)

    private fun mapSearchError(error: Throwable): Either<BasicError, HashtagSearchResponseDto> =
            Either.Left(
                    BasicError(
                            errorCode = -1,
                            errorMessage = error.localizedMessage ?: "",
                            exception = error)
            )

    private fun mapUnfollowSuccess(value: e0_2): Either<BasicError, e0_2> =
            Either.Right(value)

    private fun mapUnfollowError(error: Throwable): Either<BasicError, e0_2> =
            Either.Left(
                    BasicError(
                            errorCode = -1,
                            errorMessage = error.localizedMessage ?: "",
                            exception = error)
            )

}
