package app.giphy

import io.reactivex.Observable as m_2
import core.either.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.giphy.dto.GiphySearchResultDto

interface GiphyService {

    /**
     * A successful search may still carry a null result, unlike the search.
     */
    fun trending(offset: Int, query: String): m_2<Either<BasicError, GiphySearchResultDto>>

    /**
     * Parameter order differs from trending: query comes before offset here.
     */
    fun search(
            query: String,
            offset: Int,
            languageCode: String
    ): m_2<Either<BasicError, GiphySearchResultDto>>
}
