/*
 * Declares the activity notification endpoints as a Retrofit interface: the count of new
 * activities, the activity list, and two mark-as-seen posts, one covering all new activities and
 * one for a single activity id. Every call returns an RxJava Observable, and an instance comes
 * from the companion's create.
 */
package uk.co.valroro.disciple.backend.service.activities

import io.reactivex.Observable as m_2
import okhttp3.ResponseBody as e0_2
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import uk.co.valroro.disciple.core.service.activities.dto.ActivitiesResponseDto
import uk.co.valroro.disciple.core.service.activities.dto.ActivitiesTotalCountDto

interface ActivitiesServiceRetrofit {
    @GET("/api/v2/new_activities/total_count")
    fun getActivitiesTotalCount(): m_2<ActivitiesTotalCountDto>

    @GET("/api/v2/activities")
    fun getNotificationActivities(): m_2<ActivitiesResponseDto>

    @POST("/api/v2/new_activities/mark_as_seen")
    fun markActivitiesSeen(
        @Body body: Any
    ): m_2<e0_2>

    @POST("/api/v2/activities/{activity-id}/mark_as_seen")
    fun markActivitySeen(
        @Path("activity-id") activityId: String,
        @Body body: Any
    ): m_2<e0_2>

    companion object factory {
        // Retrofit builds a proxy from these annotations, so the base URL, body converter and call
        // adapter all come from the Retrofit passed in.
        fun create(retrofit: Retrofit): ActivitiesServiceRetrofit {
            return retrofit.create(ActivitiesServiceRetrofit::class.java)
        }
    }
}
