/*
 * Wraps the registration id in a request body and subscribes to the service call on RxJava's IO
 * scheduler, so the network work runs off the subscribing thread.
 */
package uk.co.valroro.disciple.core.repository.gcm

import core.either.Either
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import retrofit2.Response
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.gcm.GcmService
import uk.co.valroro.disciple.core.service.gcm.dto.RegisterForPushDto

class GcmRepositoryImpl(private val gcmService: GcmService) : GcmRepository {

    override fun registerForPush(registrationId: String): Observable<Either<BasicError, Response<ResponseBody>>> =
        gcmService.registerForPush(RegisterForPushDto(registrationId))
            .subscribeOn(Schedulers.io())
}
