/*
 * Declares the account operations callers depend on, each returning an RxJava type rather than a
 * plain value. Most results are wrapped in Either with BasicError on the left, so a failure
 * reaches subscribers as a value instead of terminating the stream. The exceptions are
 * confirmEmail, getMailingList and the two digest-email methods: they use Completable or Single
 * with no Either, so their failures arrive through onError. The three sign-in methods share
 * SessionResponse as their success type, and both register methods share RegisterResponseDto.
 * Empty is okhttp3's ResponseBody under an alias, and it is the success type of deleteAccount,
 * updateCustomUserValues and completeOnboarding.
 */
package uk.co.valroro.disciple.core.service.account

import com.google.gson.JsonObject
import core.either.Either
import okhttp3.ResponseBody as Empty
import retrofit2.http.Body
import network.SessionResponse
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import uk.co.valroro.disciple.core.kernel.model.value.BadgesResponse
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.account.model.entity.MarketingPreferences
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

interface AccountService {

    fun register(params: RegisterParamDto): Observable<Either<BasicError, RegisterResponseDto>>

    fun registerGoogle(params: RegisterGoogleParamDto): Observable<Either<BasicError, RegisterResponseDto>>

    fun login(params: LoginParamDto): Observable<Either<BasicError, SessionResponse>>

    fun loginGoogle(params: LoginGoogleParamDto): Observable<Either<BasicError, SessionResponse>>

    /**
     * Takes the token as a plain String, and success also carries a String rather than a typed
     * DTO.
     */
    fun logout(token: String): Observable<Either<BasicError, String>>

    fun requestPasswordReset(params: PasswordResetParamDto): Observable<Either<BasicError, String>>

    /**
     * A Completable carries no value: completion signals success, and a failure comes through
     * onError rather than as a BasicError.
     */
    fun confirmEmail(code: String): Completable

    fun referralInviteLink(): Observable<Either<BasicError, AccountInviteLinkDto>>

    fun getMailingList(): Single<MailingResponseDto>

    fun magicLinkRequestCode(@Body params: EmailParamDto): Observable<Either<BasicError, String>>

    fun loginMagicLink(params: MagicLinkParamDto): Observable<Either<BasicError, SessionResponse>>

    fun getBadges(userId: String): Observable<Either<BasicError, BadgesResponse>>

    fun getDigestEmailStatus(): Single<MarketingPreferences>

    /**
     * Takes preference names mapped to flags and returns MarketingPreferences in a Single, so
     * errors surface through onError.
     */
    fun setDigestEmailStatus(preferences: Map<String, Boolean>): Single<MarketingPreferences>

    fun getAccount(): Observable<Either<BasicError, AccountResponseDto>>

    /**
     * The success type is the same DTO type as the request parameter.
     */
    fun reportLegalDocuments(params: LegalDocumentUpdateParamDto): Observable<Either<BasicError, LegalDocumentUpdateParamDto>>

    fun deleteAccount(): Observable<Either<BasicError, Empty>>

    fun updateUserAccount(params: UpdateAccountRequestDto): Observable<Either<BasicError, AccountResponseDto>>

    fun createAvatarRequest(params: CreateAvatarRequestDto): Observable<Either<BasicError, CreateAvatarResponseDto>>

    /**
     * Takes an untyped Gson JsonObject, so its keys and value types are not checked at compile
     * time.
     */
    fun updateCustomUserValues(values: JsonObject): Observable<Either<BasicError, Empty>>

    fun getCustomUserFields(): Observable<Either<BasicError, CustomUserFieldsDto>>

    fun completeOnboarding(): Observable<Either<BasicError, Empty>>
}
