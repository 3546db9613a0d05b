/*
 * The two calls that update settings give back the raw Retrofit response instead of a parsed body,
 * so callers learn only the HTTP outcome.
 */
package uk.co.valroro.disciple.core.service.settings

import core.either.Either
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.settings.dto.ChangeDisplayEmailRequestDto
import uk.co.valroro.disciple.core.service.settings.dto.ChangeDisplayNameRequestDto
import uk.co.valroro.disciple.core.service.settings.dto.ChangeDisplayNameResponseDto
import uk.co.valroro.disciple.core.service.settings.dto.ChangeEmailResponseDto
import uk.co.valroro.disciple.core.service.settings.dto.NotificationBlocksRequestDto
import uk.co.valroro.disciple.core.service.settings.dto.NotificationBlocksResponseDto
import uk.co.valroro.disciple.core.service.settings.dto.NotificationEnabledDto

/**
 * Settings calls of the account: display name and email, notification blocks and the push toggle.
 * Each call emits one Either.
 */
interface SettingsService {

    /**
     * Sends the new display email; the answer is parsed into ChangeEmailResponseDto.
     */
    fun changeDisplayEmail(request: ChangeDisplayEmailRequestDto): Observable<Either<BasicError, ChangeEmailResponseDto>>

    /**
     * Sends the new display name; the answer is parsed into ChangeDisplayNameResponseDto.
     */
    fun changeDisplayName(request: ChangeDisplayNameRequestDto): Observable<Either<BasicError, ChangeDisplayNameResponseDto>>

    /**
     * Takes no argument and reads the current notification blocks.
     */
    fun retrieveNotificationBlocksResponse(): Observable<Either<BasicError, NotificationBlocksResponseDto>>

    /**
     * Sends the single on or off flag held in NotificationEnabledDto.
     */
    fun setNotificationFlag(notifications_enabled: NotificationEnabledDto): Observable<Either<BasicError, Response<ResponseBody>>>

    /**
     * Sends the given notification blocks; no body is parsed from the answer.
     */
    fun updateNotificationBlocks(notificationBlocksRequest: NotificationBlocksRequestDto): Observable<Either<BasicError, Response<ResponseBody>>>
}
