/*
 * Declares two analytics posting endpoints as a Retrofit interface, each returning the raw
 * response body in an RxJava Observable, with instances built through the companion's create.
 */
package uk.co.valroro.disciple.backend.service.analytics

import io.reactivex.Observable as m_2
import okhttp3.ResponseBody as e0_2
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url
import uk.co.valroro.disciple.core.service.analytics.dto.SendAnalyticsDataDto

interface AnalyticsServiceRetrofit {
    /**
     * There is no path on the annotation, so the whole target comes from url, which Retrofit
     * resolves against its base URL; an absolute URL replaces the host.
     */
    @POST
    fun sendEvent(
        @Url url: String,
        @Body event: SendAnalyticsDataDto
    ): m_2<e0_2>

    /**
     * Event fields travel as query parameters, and each entry of queryMap is appended as one more
     * parameter beside event_type, resource_type and resource_id.
     */
    @POST("/api/v1/tracking/events")
    fun sendEventOld(
        @Query("event_type") eventType: String,
        @Query("resource_type") resourceType: String,
        @Query("resource_id") resourceId: String,
        @QueryMap queryMap: Map<String, String>?,
        @Body body: Any
    ): m_2<e0_2>

    companion object factory {
        fun create(retrofit: Retrofit): AnalyticsServiceRetrofit {
            return retrofit.create(AnalyticsServiceRetrofit::class.java)
        }
    }
}
