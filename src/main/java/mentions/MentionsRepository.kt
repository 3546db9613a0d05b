/*
 * Declares a hashtag search by text and a user search by display name within a post, each emitting
 * a BasicError or a list of results.
 */
package mentions

import io.reactivex.Observable as m_2
import core.either.Either
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.mentions.model.HashtagSearchItem

public interface MentionsRepository {
    public fun searchHashtags(text: String):
    m_2<Either<BasicError, List<HashtagSearchItem>>>
    public fun searchUsers(displayName: String, postId: String): m_2<Either<BasicError, List<Friend>>>
}
