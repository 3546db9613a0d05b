/*
 * Implements the repository by calling ActivitiesService on the io scheduler and turning each
 * reply into an Either. onErrorReturn converts stream errors into a Left, so subscribers get
 * values rather than errors. The settings prompt state lives in the default SharedPreferences as
 * the time of the last dismissal, written by dismissSettingsPrompt and read by
 * shouldShowSettingsPrompt.
 */
package notifications2

import android.app.Application
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import app.activities.ActivitiesService
import io.reactivex.schedulers.Schedulers as a_2
import core.either.Either
import core.either.rightOrNull
import core.either.toEitherBasicError
import io.reactivex.Completable as b_2
import io.reactivex.Observable as m_2
import io.reactivex.Single as t_2
import activities.ActivityMapper
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.activities.model.NotificationActivity
import uk.co.valroro.disciple.core.service.activities.dto.ActivitiesResponseDto
import uk.co.valroro.disciple.core.service.activities.dto.ActivitiesTotalCountDto
import java.util.concurrent.TimeUnit

class NotificationActivityRepositoryImpl(val app: Application,
                                         val activitiesService: ActivitiesService
                                         ) : NotificationActivityRepository {

    /**
     * A Left from the service leaves rightOrNull null, so the !! throws inside map, and
     * onErrorReturn turns that exception into a Left through toEitherBasicError.
     */
    override fun getNotificationActivities(): m_2<Either<BasicError, List<NotificationActivity>>> = activitiesService
            .getNotificationActivities()
            .subscribeOn(a_2.io())
            .observeOn(a_2.io())
            .map { toNotificationActivities(it) }
            .onErrorReturn { toNotificationActivitiesError(it) }

    override fun markAllAsRead(): m_2<Either<BasicError, Boolean>> = activitiesService
            .markAllActivitiesRead()
            .subscribeOn(a_2.io())
            .observeOn(a_2.io())
            .map { toMarkAllAsReadResult(it) }
            .onErrorReturn { toMarkAllAsReadError(it) }

    override fun markActivityAsRead(activityId: String): m_2<Either<BasicError, String>> = activitiesService
            .markActivityRead(activityId)
            .subscribeOn(a_2.io())
            .observeOn(a_2.io())
            .map { toMarkActivityAsReadResult(activityId, it) }
            .onErrorReturn { toMarkActivityAsReadError(it) }

    override fun getActivitiesTotalCount(): m_2<Either<BasicError, Int>> = activitiesService
            .getActivitiesTotalCount()
            .subscribeOn(a_2.io())
            .observeOn(a_2.io())
            .map { toActivitiesTotalCount(it) }
            .onErrorReturn { toActivitiesTotalCountError(it) }

    companion object {

        private fun toNotificationActivities(either: Either<BasicError, ActivitiesResponseDto>): Either<BasicError, List<NotificationActivity>> {
            val dto = either.rightOrNull()
            val activities = ActivityMapper.mapActivities(dto!!)
            return Either.Right(activities)
        }

        private fun toNotificationActivitiesError(throwable: Throwable): Either<BasicError, List<NotificationActivity>> = throwable.toEitherBasicError()

        private fun <T> toMarkAllAsReadResult(either: Either<BasicError, T>): Either<BasicError, Boolean> = Either.Right(true)

        private fun toMarkAllAsReadError(throwable: Throwable): Either<BasicError, Boolean> = throwable.toEitherBasicError()

        private fun <T> toMarkActivityAsReadResult(activityId: String, either: Either<BasicError, T>): Either<BasicError, String> = Either.Right(activityId)

        private fun toMarkActivityAsReadError(throwable: Throwable): Either<BasicError, String> = Either.Left(BasicError())

        /**
         * This follows the same pattern as toNotificationActivities: a Left makes the !! throw,
         * and the count call ends as Left(BasicError()).
         */
        private fun toActivitiesTotalCount(either: Either<BasicError, ActivitiesTotalCountDto>): Either<BasicError, Int> {
            val rightOrNull = either.rightOrNull()
            return Either.Right(rightOrNull!!.totalCount)
        }

        private fun toActivitiesTotalCountError(throwable: Throwable): Either<BasicError, Int> = Either.Left(BasicError())

        /**
         * Preference key whose Long value is the dismissal time in epoch milliseconds.
         */
        val KEY_SETTINGS_DISMISSED = "KEY_SETTINGS_DISMISSED"
    }

    /**
     * fromCallable defers the preference read until subscription. No scheduler is set, so the read
     * runs on the subscribing thread.
     */
    override fun shouldShowSettingsPrompt(): t_2<Boolean> = t_2.fromCallable { isSettingsPromptDue() }

    /**
     * onErrorComplete drops any failure of the write, so the returned b_2 always completes.
     */
    override fun dismissSettingsPrompt() = b_2.fromAction { markSettingsDismissed() }.onErrorComplete()

    private fun isSettingsPromptDue(): Boolean {
        val preferences = getPreferences()
        val now = System.currentTimeMillis()
        val showAgainAfterDays = TimeUnit.DAYS.toMillis(7L)
        // True when the prompt was never dismissed or when more than seven days have passed.
        // Dismissed at t and checked at t plus 8 days gives 8 > 7 and true, while exactly 7 days
        // is not greater and stays false.
        return (!preferences.contains(KEY_SETTINGS_DISMISSED) || now - preferences.getLong(KEY_SETTINGS_DISMISSED, 0L) > showAgainAfterDays)
    }

    /**
     * apply commits the value in memory at once and writes it to disk in the background, so a read
     * right after sees the new time.
     */
    private fun markSettingsDismissed() = getPreferences()
            .edit()
            .putLong(KEY_SETTINGS_DISMISSED, System.currentTimeMillis())
            .apply()

    private fun getPreferences(): SharedPreferences =  PreferenceManager.getDefaultSharedPreferences(app)

}
