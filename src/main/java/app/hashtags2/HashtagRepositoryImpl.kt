/*
 * Wraps HashtagService calls so that each runs and delivers on the io scheduler and ends with an
 * Either item rather than an error signal. Replies pass through companion mappers: follow and
 * unfollow turn a right reply into a right holding the requested text, and the list calls map the
 * DTO hashtags through HashtagItemMapper. Any thrown error, including one raised inside a mapper,
 * becomes a left with a new BasicError, so its cause is not passed on.
 */
package app.hashtags2

import io.reactivex.Observable as m_2
import core.either.Either
import core.either.rightOrNull
import hashtag.HashtagService
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.hashtags.model.HashtagItem
import uk.co.valroro.disciple.core.service.hashtag.dto.HashTagFollowingResponseDto
import uk.co.valroro.disciple.core.service.hashtag.dto.HashtagSearchResponseDto
import io.reactivex.schedulers.Schedulers

class HashtagRepositoryImpl(
        private val hashtagsService : HashtagService
        ): HashtagRepository {

    override fun followHashtag(text: String) : m_2<Either<BasicError, String>> {
        return hashtagsService.followHashtag(text)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map {
                    // A left reply is passed on; a right reply becomes a right
                    // with the text.
                    toFollowResult(text = text, result = it)
                }
                .onErrorReturn { error ->
                    toFollowError(error = error)
                }
    }

    /**
     * Same shape as followHashtag: a right reply is replaced by the text, and errors become a
     * left.
     */
    override fun unfollowHashTag(text: String) : m_2<Either<BasicError, String>> {
        return hashtagsService.unfollowHashTag(text)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map { toUnfollowResult(text = text, result = it) }
                .onErrorReturn { error -> toUnfollowError(error = error) }
    }

    /**
     * A left reply makes mapFollowedHashtags throw, so the caller gets the default error from
     * toFollowedHashtagsError, not the service's own BasicError.
     */
    override fun getFollowedHashtags(): m_2<Either<BasicError, List<HashtagItem>>> {
        return hashtagsService.getFollowedHashtags()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map { mapFollowedHashtags(it) }
                .onErrorReturn { error ->
                    toFollowedHashtagsError(error = error)
                }
    }

    /**
     * Search behaves like getFollowedHashtags, so a left reply also surfaces as a new BasicError.
     */
    override fun searchHashtags(query: String): m_2<Either<BasicError, List<HashtagItem>>> {
        return hashtagsService.searchHashtags(query)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map { mapSearchHashtags(it) }
                .onErrorReturn { error ->
                    toSearchError(error = error)
                }
    }

    companion object {
        fun toFollowResult(
                text: String,
                result: Either<BasicError, Any>
        ) : Either<BasicError, String> {
            // The service's error is kept and any right value is ignored, e.g. following "kotlin"
            // yields Right("kotlin") whatever the service returned.
            if (result is Either.Left) return Either.Left(value = result.value)
            return Either.Right(value = text)
        }

        fun toUnfollowResult(
                text: String,
                result: Either<BasicError, Any>
        ) : Either<BasicError, String> {
            if (result is Either.Left) return Either.Left(value = result.value)
            return Either.Right(value = text)
        }

        /**
         * Every failure maps to a new default BasicError, whatever the Throwable.
         */
        fun toFollowError(error : Throwable) : Either<BasicError, String> {
            return Either.Left(value = BasicError())
        }

        fun toSearchError(error : Throwable) : Either<BasicError, List<HashtagItem>> {
            return Either.Left(value = BasicError())
        }

        fun toUnfollowError(error : Throwable) : Either<BasicError, String> {
            return Either.Left(value = BasicError())
        }

        fun toFollowedHashtagsError(error : Throwable) : Either<BasicError, List<HashtagItem>> {
            return Either.Left(value = BasicError())
        }

        // A left result fails here and is turned into an error by the error handler.
        fun mapFollowedHashtags(result : Either<BasicError, HashTagFollowingResponseDto>) : Either<BasicError, List<HashtagItem>> {
            return Either.Right(
                    value = result.rightOrNull()!!
                            .hashtags
                            .map(transform = HashtagItemMapper::toHashtagItem)
            )
        }

        /**
         * Only the hashtags list is kept from the response, in its order, with one HashtagItem per
         * entry.
         */
        fun mapSearchHashtags(result : Either<BasicError, HashtagSearchResponseDto>) : Either<BasicError, List<HashtagItem>> {
            return Either.Right(
                    value = result.rightOrNull()!!
                            .hashtags
                            .map(transform = HashtagItemMapper::toHashtagItem)
            )
        }
    }
}
