/*
 * Wraps the settings network calls so that each call returns an Observable of Either instead of
 * failing the stream. Every call follows the same route. A successful emission is wrapped as
 * Right, and any error in the stream is turned by onErrorReturn into a Left BasicError with code
 * -1 and the throwable's message. The display-name call differs: for a non-200 response it reads
 * the JSON error body and builds localized title and message strings. It still emits these as
 * Right, so callers must look inside the response to tell success from a rejected change.
 */
package settings

import android.content.Context
import com.google.gson.Gson
import io.reactivex.Observable
import okhttp3.ResponseBody
import res.R
import core.either.Either
import retrofit2.Response
import uk.co.valroro.disciple.backend.service.settings.SettingsServiceRetrofit
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.model.value.ErrorResponseDto
import uk.co.valroro.disciple.core.service.settings.SettingsService
import uk.co.valroro.disciple.core.service.settings.dto.ChangeDisplayEmailRequestDto
import uk.co.valroro.disciple.core.service.settings.dto.ChangeDisplayNameRequestDto
import uk.co.valroro.disciple.core.service.settings.dto.ChangeDisplayNameResponseDto
import uk.co.valroro.disciple.core.service.settings.dto.ChangeEmailResponseDto
import uk.co.valroro.disciple.core.service.settings.dto.NotificationBlocksRequestDto
import uk.co.valroro.disciple.core.service.settings.dto.NotificationBlocksResponseDto
import uk.co.valroro.disciple.core.service.settings.dto.NotificationEnabledDto

/**
 * The context is used only to look up localized strings for display-name errors.
 */
class SettingsServiceImpl(
    private val context: Context,
    private val retrofit: SettingsServiceRetrofit
) : SettingsService {
    /**
     * A transport or parsing failure becomes Left, so the Observable ends normally and does not
     * signal an error.
     */
    override fun changeDisplayEmail(request: ChangeDisplayEmailRequestDto): Observable<Either<BasicError, ChangeEmailResponseDto>> =
            retrofit.changeDisplayEmail(request)
                    .map(::mapChangeEmailResponse)
                    .onErrorReturn(::mapChangeEmailError)

    /**
     * Only code 200 counts as success. Any other code, including other 2xx codes, goes to the
     * error-body branch.
     */
    override fun changeDisplayName(request: ChangeDisplayNameRequestDto): Observable<Either<BasicError, ChangeDisplayNameResponseDto>> =
            retrofit.changeDisplayName(request)
                    .map<Either<BasicError, ChangeDisplayNameResponseDto>> { response ->
                        if (response.code() == 200) {
                            // If the body is null, !! throws inside map, and onErrorReturn turns
                            // that into a Left.
                            return@map Either.Right(response.body()!!)
                        } else {
                            // A rejected change is still delivered as a response carrying a title and message to show
                            val errorBody = Gson().fromJson<ErrorResponseDto>(
                                    response.errorBody()?.string() ?: "{}",
                                    ErrorResponseDto::class.java
                            )
                            // A missing key gives "" and a missing errors map gives null, and
                            // neither matches any case, so an empty or "{}" body falls to the
                            // default error text.
                            val error = errorBody.errors?.getOrDefault("user", "")
                            // Used only when the "user" entry matched nothing. For example,
                            // {"display_name":"not_available"} reaches the third branch and shows
                            // the not-available strings.
                            val fieldError = errorBody.errors?.getOrDefault("display_name", "")
                            val displayNameChange: Pair<String, String>
                            // Order matters: the "user" reason is checked before the field reason,
                            // and the first match wins.
                            when {
                                "display_name_change_unavailable" == error ->
                                    displayNameChange = context.getString(R.string.error_title) to
                                            context.getString(R.string.error_message)
                                "not_available" == error ->
                                    displayNameChange = context.getString(R.string.not_available_title) to
                                            context.getString(R.string.not_available_message)
                                "not_available" == fieldError ->
                                    displayNameChange = context.getString(R.string.not_available_title) to
                                            context.getString(R.string.not_available_message)
                                else -> displayNameChange = context.getString(R.string.error_title) to
                                        context.getString(R.string.default_error_message)
                            }
                            // Even a rejection is emitted as Right. The strings travel inside the
                            // response object for the caller to show.
                            return@map Either.Right(ChangeDisplayNameResponseDto(displayNameChange))
                        }
                    }
                    .onErrorReturn (::mapChangeDisplayNameError)

    /**
     * Method references to these helpers keep each chain's Either type explicit. All error helpers
     * use -1 as the code and an empty string when the throwable has no message.
     */
    companion object {
        private fun mapChangeEmailResponse(dto: ChangeEmailResponseDto): Either<BasicError, ChangeEmailResponseDto> = Either.Right(dto)

        private fun mapChangeEmailError(it: Throwable): Either<BasicError, ChangeEmailResponseDto> = Either.Left((BasicError(-1, it.localizedMessage ?: "", it)))
        private fun mapChangeDisplayNameError(it: Throwable): Either<BasicError, ChangeDisplayNameResponseDto> = Either.Left((BasicError(-1, it.localizedMessage ?: "", it)))

        private fun mapNotificationBlocksResponse(dto: NotificationBlocksResponseDto): Either<BasicError, NotificationBlocksResponseDto> = Either.Right(dto)

        private fun mapNotificationBlocksError(it: Throwable): Either<BasicError, NotificationBlocksResponseDto> = Either.Left((BasicError(-1, it.localizedMessage ?: "", it)))

        // The raw Response is passed through unchanged, so the HTTP status is not checked here and
        // callers must inspect it.
        private fun mapNotificationFlagResponse(response: Response<ResponseBody>): Either<BasicError, Response<ResponseBody>> = Either.Right(response)

        private fun mapNotificationFlagError(it: Throwable): Either<BasicError, Response<ResponseBody>> = Either.Left((BasicError(-1, it.localizedMessage ?: "", it)))


        private fun mapNotificationBlocksUpdateResponse(response: Response<ResponseBody>): Either<BasicError, Response<ResponseBody>> = Either.Right(response)

        private fun mapNotificationBlocksUpdateError(it: Throwable): Either<BasicError, Response<ResponseBody>> = Either.Left((BasicError(-1, it.localizedMessage ?: "", it)))

    }

    /**
     * Any failure of the retrieval becomes Left instead of an Observable error.
     */
    override fun retrieveNotificationBlocksResponse(): Observable<Either<BasicError, NotificationBlocksResponseDto>> =
            retrofit.retrieveNotificationBlocksResponse()
                    .map(::mapNotificationBlocksResponse)
                    .onErrorReturn (::mapNotificationBlocksError)


    /**
     * Wraps the call's Response as Right whatever its status. Only a thrown failure becomes Left.
     */
    override fun setNotificationFlag(notifications_enabled: NotificationEnabledDto): Observable<Either<BasicError, Response<ResponseBody>>> =
            retrofit.setNotificationFlag(notifications_enabled)
                    .map(::mapNotificationFlagResponse)
                    .onErrorReturn (::mapNotificationFlagError)


    /**
     * Like setNotificationFlag, a non-2xx reply still arrives as Right, and only stream errors map
     * to Left.
     */
    override fun updateNotificationBlocks(notificationBlocksRequest: NotificationBlocksRequestDto): Observable<Either<BasicError, Response<ResponseBody>>> =
            retrofit.updateNotificationBlocks(notificationBlocksRequest)
                    .map(::mapNotificationBlocksUpdateResponse)
                    .onErrorReturn(::mapNotificationBlocksUpdateError)


}
