/*
 * Declares follow, unfollow, list-followed and search operations on hashtags, each an Observable
 * emitting an Either with a BasicError on the left or the result on the right.
 */
package app.hashtags2

import io.reactivex.Observable as m_2
import core.either.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.hashtags.model.HashtagItem

interface HashtagRepository {
    fun followHashtag(text: String) : m_2<Either<BasicError, String>>
    fun unfollowHashTag(text: String) : m_2<Either<BasicError, String>>
    fun getFollowedHashtags() : m_2<Either<BasicError, List<HashtagItem>>>
    fun searchHashtags(query: String) : m_2<Either<BasicError, List<HashtagItem>>>
}
