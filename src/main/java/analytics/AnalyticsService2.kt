/*
 * Declares two analytics calls, each returning an RxJava Observable that emits Either a BasicError
 * or the raw OkHttp ResponseBody, so parsing the body is left to callers.
 */
package analytics

import io.reactivex.Observable as m_2
import core.either.Either
import okhttp3.ResponseBody as e0_2
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.analytics.dto.SendAnalyticsDataDto

interface AnalyticsService2
{

    fun sendEvent(category: String, action: String, label: String, parameters: Map<String, String>?): m_2<Either<BasicError, e0_2>>

    fun sendAnalyticsData(apiKey: String, data: SendAnalyticsDataDto): m_2<Either<BasicError, e0_2>>
}
