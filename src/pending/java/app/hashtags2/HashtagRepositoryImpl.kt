package app.hashtags2

import be.m_2
import core.either.Either
import either.rightOrNull
import hashtag.HashtagService
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.hashtags.model.HashtagItem
import uk.co.valroro.disciple.core.service.hashtag.dto.HashTagFollowingResponseDto
import uk.co.valroro.disciple.core.service.hashtag.dto.HashtagSearchResponseDto

class HashtagRepositoryImpl(
        private val hashtagsService : HashtagService
        ): HashtagRepository {

    /**
     * Success results carry the hashtag text that was sent.
     */
    override fun followHashtag(text: String) : m_2<Either<BasicError, String>> {
        return hashtagsService.followHashtag(text)
                .u0(bf.a_2.c())
                .e0(bf.a_2.c())
                .a0 {
                    // The service result is ignored here, so even a left reply becomes a right
                    // with the text.
                    toFollowResult(text = text, result = it)
                }
                .i0 { error ->
                    toFollowError(error = error)
                }
    }

    override fun unfollowHashTag(text: String) : m_2<Either<BasicError, String>> {
        return hashtagsService.unfollowHashTag(text)
                .u0(bf.a_2.c())
                .e0(bf.a_2.c())
                .a0 { toUnfollowResult(text = text, result = it) }
                .i0 { error -> toUnfollowError(error = error) }
    }

    override fun getFollowedHashtags(): m_2<Either<BasicError, List<HashtagItem>>> {
        return hashtagsService.getFollowedHashtags()
                .u0(bf.a_2.c())
                .e0(bf.a_2.c())
                .a0 { mapFollowedHashtags(it) }
                .i0 { error ->
                    toFollowedHashtagsError(error = error)
                }
    }

    override fun searchHashtags(query: String): m_2<Either<BasicError, List<HashtagItem>>> {
        return hashtagsService.searchHashtags(query)
                .u0(bf.a_2.c())
                .e0(bf.a_2.c())
                .a0 { mapSearchHashtags(it) }
                .i0 { error ->
                    toSearchError(error = error)
                }
    }

    companion object {
        fun toFollowResult(
                text: String,
                result: Either<BasicError, String>
        ) : Either<BasicError, String> {
            return Either.Right(right = text)
        }

        fun toUnfollowResult(
                text: String,
                result: Either<BasicError, String>
        ) : Either<BasicError, String> {
            return Either.Right(right = text)
        }

        /**
         * The throwable is discarded; every failure becomes an empty BasicError.
         */
        fun toFollowError(error : Throwable) : Either<BasicError, String> {
            return Either.Left(left = BasicError())
        }

        fun toSearchError(error : Throwable) : Either<BasicError, List<HashtagItem>> {
            return Either.Left(left = BasicError())
        }

        fun toUnfollowError(error : Throwable) : Either<BasicError, String> {
            return Either.Left(left = BasicError())
        }

        fun toFollowedHashtagsError(error : Throwable) : Either<BasicError, List<HashtagItem>> {
            return Either.Left(left = BasicError())
        }

        // A left result fails here and is turned into an error by the error handler.
        fun mapFollowedHashtags(result : Either<BasicError, HashTagFollowingResponseDto>) : Either<BasicError, List<HashtagItem>> {
            return Either.Right(
                    right = result.rightOrNull()!!
                            .hashtags
                            .map(transform = HashtagItemMapper::toHashtagItem)
            )
        }

        /**
         * Same as mapFollowedHashtags: a left result throws and ends up as an empty BasicError.
         */
        fun mapSearchHashtags(result : Either<BasicError, HashtagSearchResponseDto>) : Either<BasicError, List<HashtagItem>> {
            return Either.Right(
                    right = result.rightOrNull()!!
                            .hashtags
                            .map(transform = HashtagItemMapper::toHashtagItem)
            )
        }
    }
}
