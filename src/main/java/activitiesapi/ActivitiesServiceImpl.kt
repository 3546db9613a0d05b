/*
 * Adapts the Retrofit activities interface to ActivitiesService with one Retrofit call per method.
 * Each result passes through toEither, which gives an Either of BasicError and the response DTO.
 * No state is kept between calls, so the methods may be called in any order and repeated freely.
 */
package activitiesapi

import app.activities.ActivitiesService
import app.result.toEither
import core.either.Either
import io.reactivex.Observable
import okhttp3.ResponseBody
import uk.co.valroro.disciple.backend.service.activities.ActivitiesServiceRetrofit
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.activities.dto.ActivitiesResponseDto
import uk.co.valroro.disciple.core.service.activities.dto.ActivitiesTotalCountDto

/**
 * Forwards each call to the activities endpoints; a failed request arrives as a Left.
 */
class ActivitiesServiceImpl(private val retrofit: ActivitiesServiceRetrofit) : ActivitiesService {

    override fun getNotificationActivities(): Observable<Either<BasicError, ActivitiesResponseDto>> =
        retrofit.getNotificationActivities().toEither()

    override fun getActivitiesTotalCount(): Observable<Either<BasicError, ActivitiesTotalCountDto>> =
        retrofit.getActivitiesTotalCount().toEither()

    /**
     * Marking one activity as read uses the endpoint's seen call for the given id. Marking all of
     * them uses the plural seen call.
     */
    override fun markActivityRead(activityId: String): Observable<Either<BasicError, ResponseBody>> =
        retrofit.markActivitySeen(activityId, "").toEither()

    override fun markAllActivitiesRead(): Observable<Either<BasicError, ResponseBody>> =
        retrofit.markActivitiesSeen("").toEither()
}
