/*
 * Declares the push registration call: the caller passes the device's registration id and gets an
 * Either back, with the raw HTTP response on success because no body is parsed.
 */
package uk.co.valroro.disciple.core.service.gcm

import core.either.Either
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.gcm.dto.RegisterForPushDto

/**
 * Registers the device's push token with the backend; a failed request arrives as a Left.
 */
interface GcmService {
    fun registerForPush(params: RegisterForPushDto): Observable<Either<BasicError, Response<ResponseBody>>>
}
