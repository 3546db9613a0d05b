/*
 * Declares hashtag operations as Observables of Either values, with a BasicError on the left.
 * Follow and unfollow carry the raw response body on the right, while the following list and
 * search carry parsed DTOs.
 */
package hashtag

import io.reactivex.Observable as m_2
import okhttp3.ResponseBody as e0_2
import core.either.Either as d_2
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.hashtag.dto.HashTagFollowingResponseDto
import uk.co.valroro.disciple.core.service.hashtag.dto.HashtagSearchResponseDto

interface HashtagService {

    fun followHashtag(Hashtag: String): m_2<d_2<BasicError, e0_2>>
    fun unfollowHashTag(Hashtag: String): m_2<d_2<BasicError, e0_2>>
    fun getFollowedHashtags(): m_2<d_2<BasicError, HashTagFollowingResponseDto>>
    fun searchHashtags(term: String): m_2<d_2<BasicError, HashtagSearchResponseDto>>

}
