package giphy

import app.giphy.GiphyService
import app.result.toEither
import io.reactivex.Observable as m_2
import core.either.Either
import uk.co.valroro.disciple.backend.service.giphy.GiphyServiceRetrofit
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.giphy.dto.GiphySearchResultDto
import java.net.URLEncoder

/**
 * Builds GIPHY request URLs by hand and passes them to the service, asking for 100 results per
 * page. The host (with its trailing slash) is a setting, R.string.giphy_server.
 */
class GiphyDataSource(private val service: GiphyServiceRetrofit, private val host: String) : GiphyService
{

    override fun trending(offset: Int, key: String): m_2<Either<BasicError, GiphySearchResultDto>>
    {
        val url = "${host}v1/gifs/trending?limit=100&offset=$offset&api_key=$key"
        return service.trending(url).toEither()
    }

    override fun search(query: String, offset: Int, key: String): m_2<Either<BasicError, GiphySearchResultDto>>
    {
        // The query is URL-encoded because it is placed straight into the query string; the key
        // and offset are not encoded.
        val encodedQuery = URLEncoder.encode(query, "UTF-8")
        val url = "${host}v1/gifs/search?limit=100&q=$encodedQuery&offset=$offset&api_key=$key"
        return service.search(url).toEither()
    }
}
