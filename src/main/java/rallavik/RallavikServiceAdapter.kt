/*
 * Adapts the Retrofit link-preview call to the service interface. Each response becomes
 * Either.Right and any stream error becomes Either.Left, so subscribers get failures as a value
 * instead of an error signal.
 */
package rallavik

import core.either.Either
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import uk.co.valroro.disciple.backend.service.rallavik.RallavikServiceRetrofit
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.rallavik.RallavikService

class RallavikServiceAdapter(private val retrofit: RallavikServiceRetrofit) : RallavikService {

    override fun getLinkPreview(url: String): Observable<Either<BasicError, Response<ResponseBody>>> {
        return retrofit
            .getLinkPreview("", url)
            .map { toSuccessResult(it) }
            .onErrorReturn { toErrorResult(it) }
    }

    private fun toSuccessResult(it: Response<ResponseBody>): Either<BasicError, Response<ResponseBody>> = Either.Right(it)

    private fun toErrorResult(it: Throwable): Either<BasicError, Response<ResponseBody>> {
        // A null localized message becomes an empty string. The error code is -1, and the
        // throwable is kept on the BasicError.
        val message = it.localizedMessage.orEmpty()
        return Either.Left(BasicError(-1, message, it))
    }
}
