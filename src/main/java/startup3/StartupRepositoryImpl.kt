/*
 * Fetches startup data from StartupApi2, maps it into a StartupResponse and keeps the last good
 * result in memory. observeStartup must emit at least one success before the two getters return
 * anything but null. Any failure in the stream reaches subscribers as a Left holding a new
 * BasicError.
 */
package startup3

import app.startup2.StartupApi2
import io.reactivex.Observable as m_2
import io.reactivex.schedulers.Schedulers as a_2
import core.either.Either
import core.either.rightOrNull
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.startup.model.StartupResponse
import uk.co.valroro.disciple.core.repository.startup.model.SubscriptionDetails
import uk.co.valroro.disciple.core.service.startup.dto.StartupResponseDto

class StartupRepositoryImpl(private val startupService: StartupApi2): StartupDataSource {

    /**
     * Stays null until a mapped response arrives, and is overwritten on each later one.
     */
    private var response: StartupResponse? = null

    override fun observeStartup(): m_2<Either<BasicError, StartupResponse>> {
        // The request and the mapping both run on the io scheduler, so the cache write happens off
        // the main thread.
        return startupService.retrieveStartupInformation()
            .subscribeOn(a_2.io())
            .observeOn(a_2.io())
            .map { it -> handleStartupResponse(it) }
            .onErrorReturn { it -> toErrorResult(it) }
    }

    override fun getSubscriptionDetails(): SubscriptionDetails? {
        // Takes the subscription of the first on-hold purchase; no response, an empty list or a
        // null subscription each give null.
        return response?.onHoldAndroidSubscriptionPurchases?.firstOrNull()?.subscription
    }

    override fun getStartupResponse(): StartupResponse? {
        return response
    }

    private fun handleStartupResponse(it: Either<BasicError, StartupResponseDto>) : Either<BasicError, StartupResponse> {
        // A Left from the service makes !! throw, and onErrorReturn turns that into
        // Left(BasicError()).
        val dto: StartupResponse = StartupDtoMapper.toStartupResponse(it.rightOrNull()!!)
        response = dto

        return Either.Right(dto)
    }

    companion object {
        /**
         * Drops the throwable, so the cause does not reach the caller.
         */
        private fun toErrorResult(it: Throwable) : Either<BasicError, StartupResponse> {
            return Either.Left(BasicError())
        }
    }
}
