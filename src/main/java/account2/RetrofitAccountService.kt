/*
 * Adapts the retrofit account endpoints to the AccountService contract by calling one endpoint per
 * method and reshaping its stream. Most Observable methods map each emitted item into Either.Right
 * and use onErrorReturn to turn a stream error into a Left built by a private mapper, so
 * subscribers get failures as values. Three methods hand the wrapping to the shared toEither
 * extension, while the Single and Completable methods either pass the endpoint's stream through or
 * only unwrap the response envelope. The injected retrofit interface is the only state, and the
 * methods do not depend on each other's call order.
 */
package account2

import io.reactivex.Completable as b_2
import io.reactivex.Observable as m_2
import io.reactivex.Single as t_2
import com.google.gson.JsonObject
import okhttp3.ResponseBody as Empty
import network.SessionResponse
import retrofit2.Response
import app.result.toEither
import core.either.Either
import core.either.toLeft
import uk.co.valroro.disciple.backend.service.account.AccountServiceRetrofit
import uk.co.valroro.disciple.core.kernel.model.value.BadgesResponse
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.account.model.entity.MarketingPreferences
import uk.co.valroro.disciple.core.repository.account.model.entity.MarketingPreferencesResponse
import uk.co.valroro.disciple.core.service.account.AccountService
import uk.co.valroro.disciple.core.service.account.dto.AccountInviteLinkDto
import uk.co.valroro.disciple.core.service.account.dto.AccountResponseDto
import uk.co.valroro.disciple.core.service.account.dto.CreateAvatarRequestDto
import uk.co.valroro.disciple.core.service.account.dto.CreateAvatarResponseDto
import uk.co.valroro.disciple.core.service.account.dto.CustomUserFieldsDto
import uk.co.valroro.disciple.core.service.account.dto.EmailParamDto
import uk.co.valroro.disciple.core.service.account.dto.LegalDocumentUpdateParamDto
import uk.co.valroro.disciple.core.service.account.dto.LoginGoogleParamDto
import uk.co.valroro.disciple.core.service.account.dto.LoginParamDto
import uk.co.valroro.disciple.core.service.account.dto.MagicLinkParamDto
import uk.co.valroro.disciple.core.service.account.dto.MailingResponseDto
import uk.co.valroro.disciple.core.service.account.dto.PasswordResetParamDto
import uk.co.valroro.disciple.core.service.account.dto.RegisterGoogleParamDto
import uk.co.valroro.disciple.core.service.account.dto.RegisterParamDto
import uk.co.valroro.disciple.core.service.account.dto.RegisterResponseDto
import uk.co.valroro.disciple.core.service.account.dto.UpdateAccountRequestDto

/**
 * Keeps no mutable state of its own; every call goes through the retrofit field, so instances can
 * be shared by callers without extra setup.
 */
class RetrofitAccountService(val retrofit: AccountServiceRetrofit) : AccountService {

    /**
     * The response body is forwarded untouched inside Right; onErrorReturn replaces any stream
     * error with a single Left item, after which the stream completes instead of terminating with
     * onError.
     */
    override fun completeOnboarding(): m_2<Either<BasicError, Empty>> {
        return retrofit.completeOnboarding("")
                .map { mapOnboardingResult(it) }
                .onErrorReturn { mapOnboardingError(it) }
    }

    override fun createAvatarRequest(createAvatarRequest: CreateAvatarRequestDto): m_2<Either<BasicError, CreateAvatarResponseDto>> {
        return retrofit
                .createAvatarRequest(createAvatarRequest)
                .map { mapAvatarRequestResult(it) }
                .onErrorReturn { mapAvatarRequestError(it) }
    }

    override fun getAccount(): m_2<Either<BasicError, AccountResponseDto>> {
        return retrofit
                .getAccount()
                .map { mapAccountResult(it) }
                .onErrorReturn { mapAccountError(it) }
    }

    /**
     * Successful items are wrapped in Right by mapCustomUserFieldsResult, with no onErrorReturn
     * step in this chain.
     */
    override fun getCustomUserFields(): m_2<Either<BasicError, CustomUserFieldsDto>> {
        return retrofit
                .customUserFields()
                .map { mapCustomUserFieldsResult(it) }
    }

    /**
     * Unwraps the marketingPreferences field, so callers receive the preferences object rather
     * than the response envelope; no Either wrapping is applied, so failures reach the subscriber
     * as Single errors.
     */
    override fun getDigestEmailStatus(): t_2<MarketingPreferences> {
        return retrofit
                .getDigestEmailStatus()
                .map { mapDigestEmailStatus(it) }
    }

    override fun login(loginParams: LoginParamDto): m_2<Either<BasicError, SessionResponse>> {
        return retrofit
                .login(loginParams)
                .map { mapLoginResult(it) }
                .onErrorReturn { mapLoginError(it) }
    }

    override fun loginGoogle(loginGoogleParam: LoginGoogleParamDto): m_2<Either<BasicError, SessionResponse>> {
        return retrofit
                .loginGoogle(loginGoogleParam)
                .map { mapLoginGoogleResult(it) }
                .onErrorReturn { mapLoginGoogleError(it) }
    }

    /**
     * The mapper receives a Retrofit Response, so the emitted Right carries the registrationId
     * passed in here, not anything read from the reply.
     */
    override fun logout(registrationId: String): m_2<Either<BasicError, String>> {
        return retrofit.logout(registrationId)
                .map { mapLogoutResult(registrationId, it) }
                .onErrorReturn { mapLogoutError(it) }
    }

    override fun register(registerParam: RegisterParamDto): m_2<Either<BasicError, RegisterResponseDto>> {
        return retrofit
                .register(registerParam)
                .map { mapRegisterResult(it) }
                .onErrorReturn { mapRegisterError(it) }
    }

    override fun registerGoogle(registerParam: RegisterGoogleParamDto): m_2<Either<BasicError, RegisterResponseDto>> {
        return retrofit
                .registerGoogle(registerParam)
                .map { mapRegisterGoogleResult(it) }
                .onErrorReturn { mapRegisterGoogleError(it) }
    }

    /**
     * Because the endpoint yields a Response, Retrofit's RxJava adapter emits non-2xx replies as
     * items; the status is therefore checked in mapMagicLinkCodeResult, while transport failures
     * still arrive through onErrorReturn.
     */
    override fun magicLinkRequestCode(params: EmailParamDto): m_2<Either<BasicError, String>> {
        return retrofit.magicLinks(params)
                .map { mapMagicLinkCodeResult(params, it) }
                .onErrorReturn { mapMagicLinkCodeError(it) }
    }

    override fun loginMagicLink(magicLinkParamDto: MagicLinkParamDto): m_2<Either<BasicError, SessionResponse>> {
        return retrofit.magicSessions(magicLinkParamDto)
                .map { mapMagicSessionResult(it) }
                .onErrorReturn { mapMagicSessionError(it) }
    }

    /**
     * On success the caller gets back the email from the request itself; errors are converted by
     * the shared toLeft extension instead of a locally built BasicError.
     */
    override fun requestPasswordReset(passwordResetRequest: PasswordResetParamDto): m_2<Either<BasicError, String>> {
        return retrofit.requestPasswordReset(passwordResetRequest)
                .map { mapPasswordResetResult(passwordResetRequest, it) }
                .onErrorReturn { mapPasswordResetError(it) }
    }

    /**
     * Wrapping into Either is delegated to the shared toEither extension rather than a per-method
     * mapper pair.
     */
    override fun referralInviteLink(): m_2<Either<BasicError, AccountInviteLinkDto>> {
        return retrofit.referralInviteLink().toEither()
    }

    /**
     * Returns the endpoint's Completable unchanged, so failures surface as onError rather than as
     * a Left value.
     */
    override fun confirmEmail(listId: String): b_2 {
        return retrofit.registerMailingList(listId, "")

    }

    /**
     * Passed through without mapping; callers handle errors on the Single directly.
     */
    override fun getMailingList(): t_2<MailingResponseDto> {
        return retrofit.getMailingList()
    }

    /**
     * The emitted Right echoes the param that was sent, so callers can use the submitted values
     * without parsing the reply.
     */
    override fun reportLegalDocuments(param: LegalDocumentUpdateParamDto): m_2<Either<BasicError, LegalDocumentUpdateParamDto>> {
        return retrofit.reportLegalDocuments(param)
                .map { mapLegalDocumentsResult(param, it) }
                .onErrorReturn { mapLegalDocumentsError(it) }
    }

    /**
     * The JsonObject is sent as-is, so its keys and values must already match what the endpoint
     * accepts.
     */
    override fun updateCustomUserValues(values: JsonObject): m_2<Either<BasicError, Empty>> {

        return retrofit.updateCustomUserValues(values)
                .map { mapCustomUserValuesResult(it) }
                .onErrorReturn { mapCustomUserValuesError(it) }
    }

    /**
     * Each map entry pairs a preference key with its new on/off value; the reply is unwrapped the
     * same way as in getDigestEmailStatus.
     */
    override fun setDigestEmailStatus(digestEmailRequestDto: Map<String, Boolean>): t_2<MarketingPreferences> {
        return retrofit.setDigestEmailStatus(digestEmailRequestDto).map { mapSetDigestEmailStatus(it) }
    }

    override fun updateUserAccount(request: UpdateAccountRequestDto): m_2<Either<BasicError, AccountResponseDto>> {
        return retrofit.updateUserAccount(request)
                .map { mapUpdateAccountResult(it) }
                .onErrorReturn { mapUpdateAccountError(it) }
    }

    override fun getBadges(userId: String): m_2<Either<BasicError, BadgesResponse>> {
        return retrofit.getBadges(userId).toEither()
    }

    /**
     * Like getBadges and referralInviteLink, this relies on toEither for both success and error
     * mapping.
     */
    override fun deleteAccount(): m_2<Either<BasicError, Empty>> = retrofit.deleteAccount().toEither()

    // region mappers
    private fun mapOnboardingResult(it: Empty): Either<BasicError, Empty> =
            Either.Right(it)

    /**
     * Builds the error with code -1, the throwable's localized message or an empty string when
     * that message is null, and the throwable itself; for example an exception without a message
     * becomes BasicError(-1, "", exception). Most other error mappers below repeat this
     * construction, typed for their own Right value.
     */
    private fun mapOnboardingError(it: Throwable): Either<BasicError, Empty> {
        val basicError = BasicError(-1, it.localizedMessage ?: "", it)
        return Either.Left(basicError)
    }

    private fun mapAvatarRequestResult(it: CreateAvatarResponseDto): Either<BasicError, CreateAvatarResponseDto> =
            Either.Right(it)

    private fun mapAvatarRequestError(it: Throwable): Either<BasicError, CreateAvatarResponseDto> {
        val basicError = BasicError(-1, it.localizedMessage ?: "", it)
        return Either.Left(basicError)
    }

    private fun mapAccountResult(it: AccountResponseDto): Either<BasicError, AccountResponseDto> =
            Either.Right(it)

    private fun mapAccountError(it: Throwable): Either<BasicError, AccountResponseDto> {
        val basicError = BasicError(-1, it.localizedMessage ?: "", it)
        return Either.Left(basicError)
    }

    private fun mapCustomUserFieldsResult(it: CustomUserFieldsDto): Either<BasicError, CustomUserFieldsDto> =
            Either.Right(it)

    /**
     * Shared shape with mapSetDigestEmailStatus: both return only the marketingPreferences field
     * of the envelope.
     */
    private fun mapDigestEmailStatus(it: MarketingPreferencesResponse) = it.marketingPreferences

    private fun mapLoginResult(it: SessionResponse): Either<BasicError, SessionResponse> =
            Either.Right(it)

    private fun mapLoginError(it: Throwable): Either<BasicError, SessionResponse> {
        val basicError = BasicError(-1, it.localizedMessage ?: "", it)
        return Either.Left(basicError)
    }

    private fun mapLoginGoogleResult(it: SessionResponse): Either<BasicError, SessionResponse> =
            Either.Right(it)

    private fun mapLoginGoogleError(it: Throwable): Either<BasicError, SessionResponse> {
        val basicError = BasicError(-1, it.localizedMessage ?: "", it)
        return Either.Left(basicError)
    }

    /**
     * The Response is accepted but not inspected, so any reply that reaches map, including a
     * non-2xx one emitted as an item, yields Right(registrationId).
     */
    private fun mapLogoutResult(registrationId: String, it: Response<*>): Either<BasicError, String> =
            Either.Right(registrationId)

    /**
     * Delegates the Throwable-to-Left conversion to the toLeft extension, as do the legal-document
     * and password-reset error mappers.
     */
    private fun mapLogoutError(it: Throwable): Either<BasicError, String> =
            it.toLeft()

    private fun mapMagicSessionResult(it: SessionResponse): Either<BasicError, SessionResponse> =
            Either.Right(it)

    private fun mapMagicSessionError(it: Throwable): Either<BasicError, SessionResponse> {
        val basicError = BasicError(-1, it.localizedMessage ?: "", it)
        return Either.Left(basicError)
    }

    /**
     * Response.isSuccessful is true for status codes 200 through 299; for example a 204 reply
     * yields Right with the request's email, while a 429 reply yields Left with a BasicError built
     * by its no-argument constructor.
     */
    private fun mapMagicLinkCodeResult(params: EmailParamDto, it: Response<*>): Either<BasicError, String> =
            if (it.isSuccessful) Either.Right(params.email) else Either.Left(BasicError())

    private fun mapMagicLinkCodeError(it: Throwable): Either<BasicError, String> {
        val basicError = BasicError(-1, it.localizedMessage ?: "", it)
        return Either.Left(basicError)
    }

    private fun mapRegisterResult(it: RegisterResponseDto): Either<BasicError, RegisterResponseDto> =
            Either.Right(it)

    private fun mapRegisterError(it: Throwable): Either<BasicError, RegisterResponseDto> {
        val basicError = BasicError(-1, it.localizedMessage ?: "", it)
        return Either.Left(basicError)
    }

    private fun mapRegisterGoogleResult(it: RegisterResponseDto): Either<BasicError, RegisterResponseDto> =
            Either.Right(it)

    private fun mapRegisterGoogleError(it: Throwable): Either<BasicError, RegisterResponseDto> {
        val basicError = BasicError(-1, it.localizedMessage ?: "", it)
        return Either.Left(basicError)
    }

    /**
     * The reply r is ignored, so the result depends only on the stream emitting an item, not on
     * its status code.
     */
    private fun mapLegalDocumentsResult(param: LegalDocumentUpdateParamDto, r: Response<*>):
            Either<BasicError, LegalDocumentUpdateParamDto> = Either.Right(param)

    private fun mapLegalDocumentsError(it: Throwable): Either<BasicError, LegalDocumentUpdateParamDto> =
            it.toLeft()

    /**
     * Like mapLegalDocumentsResult, this ignores the reply and returns the email from the request.
     */
    private fun mapPasswordResetResult(passwordResetRequest: PasswordResetParamDto, r: Response<*>): Either<BasicError, String> =
            Either.Right(passwordResetRequest.email)

    private fun mapPasswordResetError(it: Throwable): Either<BasicError, String> =
            it.toLeft()

    private fun mapSetDigestEmailStatus(it: MarketingPreferencesResponse) = it.marketingPreferences

    private fun mapCustomUserValuesResult(it: Empty): Either<BasicError, Empty> =
            Either.Right(it)

    /**
     * Uses the same -1 code and message fallback as the other locally built errors, keeping the
     * cause attached for callers that need the underlying exception.
     */
    private fun mapCustomUserValuesError(it: Throwable): Either<BasicError, Empty> {
        val basicError = BasicError(-1, it.localizedMessage ?: "", it)
        return Either.Left(basicError)
    }

    private fun mapUpdateAccountResult(it: AccountResponseDto): Either<BasicError, AccountResponseDto> =
            Either.Right(it)

    /**
     * Paired with mapUpdateAccountResult so updateUserAccount emits exactly one Either per call on
     * either path.
     */
    private fun mapUpdateAccountError(it: Throwable): Either<BasicError, AccountResponseDto> {
        val basicError = BasicError(-1, it.localizedMessage ?: "", it)
        return Either.Left(basicError)
    }
    //endregion
}
