/*
 * Declares reactive calls to fetch notification activities and their total count and to mark one
 * or all activities read, each emitting an Either of a BasicError or the result.
 */
package app.activities

import io.reactivex.Observable as m_2
import core.either.Either
import okhttp3.ResponseBody as e0_2
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.activities.dto.ActivitiesResponseDto
import uk.co.valroro.disciple.core.service.activities.dto.ActivitiesTotalCountDto

interface ActivitiesService {
    fun getNotificationActivities(): m_2<Either<BasicError, ActivitiesResponseDto>>
    fun getActivitiesTotalCount(): m_2<Either<BasicError, ActivitiesTotalCountDto>>
    /**
     * The mark calls succeed with a raw response body rather than a mapped DTO.
     */
    fun markActivityRead(activityId: String): m_2<Either<BasicError, e0_2>>
    fun markAllActivitiesRead(): m_2<Either<BasicError, e0_2>>
}
