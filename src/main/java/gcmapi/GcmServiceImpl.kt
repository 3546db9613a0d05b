/*
 * Forwards the push registration body to Retrofit and turns the call's Observable into Either
 * values: a BasicError on the left, and on the right the raw response with its body unparsed.
 */
package gcmapi

import app.result.toEither
import core.either.Either
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import uk.co.valroro.disciple.backend.service.gcm.GcmServiceRetrofit
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.gcm.GcmService
import uk.co.valroro.disciple.core.service.gcm.dto.RegisterForPushDto

/**
 * Sends the push registration to the device token endpoint.
 */
class GcmServiceImpl(private val retrofit: GcmServiceRetrofit) : GcmService {

    override fun registerForPush(params: RegisterForPushDto): Observable<Either<BasicError, Response<ResponseBody>>> =
        retrofit.registerForPush(params).toEither()
}
