/*
 * Declares the notification activity operations: reactive reads and read-marking that wrap results
 * in Either with a BasicError on the left, plus a settings prompt check and its dismissal.
 */
package notifications2

import io.reactivex.Completable as b_2
import io.reactivex.Observable as m_2
import io.reactivex.Single as t_2
import core.either.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.activities.model.NotificationActivity

interface NotificationActivityRepository {

    fun getNotificationActivities(): m_2<Either<BasicError, List<NotificationActivity>>>
    fun markAllAsRead(): m_2<Either<BasicError, Boolean>>
    fun markActivityAsRead(activityId: String): m_2<Either<BasicError, String>>
    fun getActivitiesTotalCount(): m_2<Either<BasicError, Int>>
    fun shouldShowSettingsPrompt(): t_2<Boolean>
    fun dismissSettingsPrompt(): b_2
}
