/*
 * Wraps SettingsService calls as Observables of Either results. Email and display-name changes are
 * subscribed on io, and they post ProfileUpdated on the event bus only when the service returns
 * Right. They reduce the response to a FlagHolder or a ValueHolder, and the email change also
 * turns thrown errors into a Left with code -1. The notification calls are passed straight
 * through, subscribed on io and delivered on the Android main thread.
 */
package app.settings

import io.reactivex.schedulers.Schedulers as Schedulers2
import core.either.Either
import core.either.map
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.ResponseBody as Empty
import retrofit2.Response
import io.reactivex.Observable
import settings2.EmailChangeRequest
import settings2.FlagHolder
import settings2.ValueHolder
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.settings.SettingsService
import uk.co.valroro.disciple.core.service.settings.dto.ChangeDisplayEmailRequestDto
import uk.co.valroro.disciple.core.service.settings.dto.ChangeDisplayNameRequestDto
import uk.co.valroro.disciple.core.service.settings.dto.ChangeDisplayNameResponseDto
import uk.co.valroro.disciple.core.service.settings.dto.ChangeEmailResponseDto
import uk.co.valroro.disciple.core.service.settings.dto.NotificationBlocksRequestDto
import uk.co.valroro.disciple.core.service.settings.dto.NotificationBlocksResponseDto
import uk.co.valroro.disciple.core.service.settings.dto.NotificationEnabledDto
import events.CommentEvent
import events.EventBus

/**
 * Interaction functionality with the Settings Service
 */
class SettingsInteractor(val eventBus: EventBus,
                         val settingsService: SettingsService) {

    /**
     * There is no observeOn here, so the map step and the event post run on whatever thread the
     * service emits on.
     */
    fun changeDisplayEmail(email: EmailChangeRequest): Observable<Either<BasicError, FlagHolder>> {

        val emailChangeRequest = ChangeDisplayEmailRequestDto(email.email)
        return settingsService.changeDisplayEmail(emailChangeRequest)
                .subscribeOn(Schedulers2.io())
                .map { mapEmailChangeResult(it) }
                .onErrorReturn { toEmailChangeError(it) }
    }

    private fun mapEmailChangeResult(response: Either<BasicError, ChangeEmailResponseDto>): Either<BasicError, FlagHolder> {
        // Either.map runs only for a Right. A Left passes through unchanged, and no event is
        // posted.
        return response.map {
            eventBus.post(CommentEvent.ProfileUpdated())
            // requiresConfirmation becomes the holder's enabled flag. For example, a response with
            // requiresConfirmation true yields FlagHolder(enabled = true).
            FlagHolder(enabled = it.email.requiresConfirmation)
        }
    }

    private fun toEmailChangeError(error: Throwable): Either<BasicError, FlagHolder> {
        // A missing message becomes an empty string, and the Throwable is kept on the error.
        val basicError = BasicError(errorCode = -1, errorMessage = error.localizedMessage ?: "", exception = error)
        return Either.Left(basicError)
    }

    fun changeDisplayName(name: String): Observable<Either<BasicError, ValueHolder>> {

        val displayNameChangeRequest = ChangeDisplayNameRequestDto(name)
        // There is no onErrorReturn here, so a thrown error reaches the subscriber's onError
        // rather than arriving as a Left.
        return settingsService.changeDisplayName(displayNameChangeRequest)
                .subscribeOn(Schedulers2.io())
                .map { mapDisplayNameChangeResult(it) }
    }

    private fun mapDisplayNameChangeResult(response: Either<BasicError, ChangeDisplayNameResponseDto>): Either<BasicError, ValueHolder> {
        return response.map {
            eventBus.post(CommentEvent.ProfileUpdated())
            // The response's error field becomes the holder's values inside a Right, and the
            // profile event is still posted.
            ValueHolder(values = it.error)
        }
    }


    fun retrieveNotificationBlocks(): Observable<Either<BasicError, NotificationBlocksResponseDto>> {
        // Results and errors are delivered on the main thread. Thrown errors are not converted and
        // reach onError.
        return settingsService.retrieveNotificationBlocksResponse()
                .subscribeOn(Schedulers2.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Empty is the import alias for okhttp3.ResponseBody. The Boolean is wrapped in
     * NotificationEnabledDto before it is sent.
     */
    fun setNotificationEnabled(notificationFlag: Boolean): Observable<Either<BasicError, Response<Empty>>> {
        return settingsService.setNotificationFlag(NotificationEnabledDto(notificationFlag))
                .subscribeOn(Schedulers2.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun updateNotificationBlocks(notificationBlocksRequest: NotificationBlocksRequestDto): Observable<Either<BasicError, Response<Empty>>> {
        // Uses the same threading as the other notification calls: subscribed on io and delivered
        // on the main thread.
        return settingsService.updateNotificationBlocks(notificationBlocksRequest)
                .subscribeOn(Schedulers2.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
