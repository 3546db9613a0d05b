/*
 * Registers this device's push token with the backend and emits an Either holding a BasicError or
 * the raw response.
 */
package uk.co.valroro.disciple.core.repository.gcm

import core.either.Either
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

/**
 * The push registration of this device with the backend.
 */
interface GcmRepository {
    fun registerForPush(registrationId: String): Observable<Either<BasicError, Response<ResponseBody>>>
}
