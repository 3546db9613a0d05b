/*
 * Declares the link preview lookup: it takes the page URL and gives the raw HTTP response on the
 * Right, which leaves the body for the caller to parse.
 */
package uk.co.valroro.disciple.core.service.rallavik

import core.either.Either
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

/**
 * Fetches the link preview of a URL; a failed request arrives as a Left.
 */
interface RallavikService {
    fun getLinkPreview(url: String): Observable<Either<BasicError, Response<ResponseBody>>>
}
