/*
 * Declares two mention searches: users by display name within a post, and hashtags by text. Each
 * returns an Observable of either a BasicError or the response DTO.
 */
package mentions2

import io.reactivex.Observable as m_2
import core.either.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.mentions.dto.SearchHashtagsResponseDto
import uk.co.valroro.disciple.core.service.mentions.dto.SearchUsersResponseDto

interface SearchService {
    fun searchUsers(displayName: String, postId: String): m_2<Either<BasicError, SearchUsersResponseDto>>
    fun searchHashtags(text: String): m_2<Either<BasicError, SearchHashtagsResponseDto>>
}
