/*
 * Runs hashtag and user searches through SearchService on the io scheduler, maps the response DTOs
 * to HashtagSearchItem and Friend lists, and turns any error into a Left. Both paths have the same
 * shape: the right side is mapped, and onErrorReturn catches everything else, including the
 * assertion failure from a left response.
 */
package mentions

import app.data.mapper.AccountMapper
import io.reactivex.Observable as m_2
import core.either.Either
import core.either.Either.Left
import core.either.Either.Right
import core.either.rightOrNull
import mentions2.SearchService
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.mentions.model.HashtagSearchItem
import uk.co.valroro.disciple.core.service.mentions.dto.SearchHashtagsResponseDto
import uk.co.valroro.disciple.core.service.mentions.dto.SearchUsersResponseDto
import io.reactivex.schedulers.Schedulers

public class MentionsRepositoryImpl(private val service: SearchService) : MentionsRepository {
    public override fun searchHashtags(text: String):
    m_2<Either<BasicError, List<HashtagSearchItem>>> {
        // Because of observeOn(io), subscribers also receive the result on an io thread, so UI
        // code has to switch threads itself.
        return service.searchHashtags(text = text).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map {
            this.mapHashtagsResponse(response = it) }.onErrorReturn {
            this.hashtagsError(error = it) }
    }

    public override fun searchUsers(displayName: String, postId: String):
    m_2<Either<BasicError, List<Friend>>> {
        return service.searchUsers(displayName = displayName, postId = postId).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map {
            this.mapUsersResponse(response = it) }.onErrorReturn { this.usersError(error = it) }
    }

    // A left response fails on the non-null assertion and ends up in the error mapping
    private fun mapHashtagsResponse(response: Either<BasicError, SearchHashtagsResponseDto>):
    Either<BasicError, List<HashtagSearchItem>> {
        return Right(value = response.rightOrNull()!!.hashtags.map { HashtagSearchMapper.map(entry = it) })
    }

    private fun hashtagsError(error: Throwable): Either<BasicError, List<HashtagSearchItem>> {
        // The throwable is dropped, so every failure becomes the same default-constructed
        // BasicError.
        return Left(value = BasicError())
    }

    private fun mapUsersResponse(response: Either<BasicError, SearchUsersResponseDto>): Either<BasicError, List<Friend>> {
        // Each user DTO goes through AccountMapper.toFriend, and the list order is kept.
        return Right(value = response.rightOrNull()!!.users.map { AccountMapper.toFriend(it) })
    }

    private fun usersError(error: Throwable): Either<BasicError, List<Friend>> {
        return Left(value = BasicError())
    }
}
