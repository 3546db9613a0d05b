/*
 * Adapts the Retrofit analytics calls to AnalyticsService2. Each method forwards its arguments to
 * the matching Retrofit call and maps every emitted response body into Either.Right. No error
 * mapping happens here, so a failed request reaches subscribers as an Observable error, not as a
 * BasicError inside Either.Left.
 */
package analytics3

import analytics.AnalyticsService2
import io.reactivex.Observable as m_2
import core.either.Either
import okhttp3.ResponseBody as Empty
import uk.co.valroro.disciple.backend.service.analytics.AnalyticsServiceRetrofit
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.analytics.dto.SendAnalyticsDataDto

class AnalyticsServiceImpl(private val retrofit: AnalyticsServiceRetrofit) :
    AnalyticsService2 {
    /**
     * Goes through the older sendEventOld endpoint, always passing an empty string as its fifth
     * argument.
     */
    override fun sendEvent(
        eventType: String,
        resourceType: String,
        resourceId: String,
        properties: Map<String, String>?
    ): m_2<Either<BasicError, Empty>> =
        retrofit
            .sendEventOld(eventType, resourceType, resourceId, properties, "")
            .map(::wrapLegacyEventResponse)

    override fun sendAnalyticsData(
        url: String,
        analyticsDataDto: SendAnalyticsDataDto
    ): m_2<Either<BasicError, Empty>> = retrofit
        .sendEvent(url, analyticsDataDto)
        .map(::wrapEventResponse)

    companion object {
        private fun wrapLegacyEventResponse(it: Empty): Either<BasicError, Empty> = Either.Right(it)

        private fun wrapEventResponse(it: Empty): Either<BasicError, Empty> = Either.Right(it)
    }
}
