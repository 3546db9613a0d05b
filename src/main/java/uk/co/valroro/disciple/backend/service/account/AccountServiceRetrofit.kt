/*
 * Declares the account REST endpoints as a Retrofit interface: each method maps to one HTTP call,
 * and the proxy built by create turns that call into an RxJava 2 stream. Most calls return
 * Observable, the marketing-preference and mailing-list reads return Single, and mailing-list
 * registration returns Completable. The Retrofit instance therefore needs an RxJava 2 call adapter
 * and a converter for the DTOs and JsonObject bodies. Every path starts with a slash, so it
 * resolves against the host of the base URL and drops any path in that base URL.
 */
package uk.co.valroro.disciple.backend.service.account

import io.reactivex.Completable as b_2
import io.reactivex.Observable as m_2
import io.reactivex.Single as t_2
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.Response
import retrofit2.Retrofit
import com.google.gson.JsonObject
import network.SessionResponse
import uk.co.valroro.disciple.core.kernel.model.value.BadgesResponse
import uk.co.valroro.disciple.core.repository.account.model.entity.MarketingPreferencesResponse
import uk.co.valroro.disciple.core.service.account.dto.AccountInviteLinkDto
import uk.co.valroro.disciple.core.service.account.dto.AccountResponseDto
import uk.co.valroro.disciple.core.service.account.dto.ChangeEmailResponseDto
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
import uk.co.valroro.disciple.core.service.posts.dto.S3UploadParametersDto

interface AccountServiceRetrofit {

    /**
     * GET and PUT use the singular /account for the signed-in user, while register posts to the
     * plural /accounts.
     */
    @GET("/api/v1/account")
    fun getAccount(): m_2<AccountResponseDto>

    @PUT("/api/v1/account")
    fun updateUserAccount(
        @Body updateAccountParam: UpdateAccountRequestDto
    ): m_2<AccountResponseDto>

    @POST("/api/v1/accounts")
    fun register(@Body registerParam: RegisterParamDto): m_2<RegisterResponseDto>

    @POST("/api/v2/google_accounts")
    fun registerGoogle(@Body registerParam: RegisterGoogleParamDto): m_2<RegisterResponseDto>

    /**
     * Password, Google and magic-link sign-ins all yield a SessionResponse.
     */
    @POST("/api/v1/sessions")
    fun login(@Body loginParam: LoginParamDto): m_2<SessionResponse>

    @POST("/api/v2/google_sessions")
    fun loginGoogle(@Body loginParam: LoginGoogleParamDto): m_2<SessionResponse>

    /**
     * Wrapping the body in Response makes non-2xx replies arrive as values whose status the caller
     * must check, instead of as HttpException errors. The same holds for requestPasswordReset,
     * logout and reportLegalDocuments.
     */
    @POST("/api/v2/magic_links")
    fun magicLinks(@Body emailParam: EmailParamDto): m_2<Response<ResponseBody>>

    @POST("/api/v2/magic_sessions")
    fun magicSessions(@Body magicLinkParam: MagicLinkParamDto): m_2<SessionResponse>

    @POST("/api/v1/passwords")
    fun requestPasswordReset(
        @Body passwordResetParam: PasswordResetParamDto
    ): m_2<Response<ResponseBody>>

    /**
     * The DELETE carries no body, so the registration id travels as the registration_id query
     * parameter.
     */
    @DELETE("/api/v1/session")
    fun logout(@Query("registration_id") registrationId: String): m_2<Response<ResponseBody>>

    /**
     * Takes any object the converter can serialize and returns the reply body unparsed.
     */
    @POST("/api/v2/account/complete_onboarding")
    fun completeOnboarding(@Body body: Any): m_2<ResponseBody>

    @PATCH("/api/v2/account/legal_document_agreement")
    fun reportLegalDocuments(
        @Body legalDocumentUpdateParam: LegalDocumentUpdateParamDto
    ): m_2<Response<ResponseBody>>

    @POST("/api/v1/account/avatar")
    fun createAvatarRequest(
        @Body request: CreateAvatarRequestDto
    ): m_2<CreateAvatarResponseDto>

    /**
     * POST with no body; the reply carries the parameters for an S3 upload.
     */
    @POST("/api/v1/federated_credentials")
    fun retrieveUploadParameters(): m_2<S3UploadParametersDto>

    @GET("/api/v2/account/referral_invite_link")
    fun referralInviteLink(): m_2<AccountInviteLinkDto>

    @GET("/api/v2/custom_user_fields")
    fun customUserFields(): m_2<CustomUserFieldsDto>

    /**
     * Sends a raw Gson JsonObject, so the caller decides the field names and values.
     */
    @PATCH("/api/v2/account/custom_user_values")
    fun updateCustomUserValues(@Body updateAccountParam: JsonObject): m_2<ResponseBody>

    /**
     * The converter serializes the map as a JSON object of flag names to booleans.
     */
    @PATCH("/api/v2/account/marketing_preferences")
    fun setDigestEmailStatus(@Body values: Map<String, Boolean>): t_2<MarketingPreferencesResponse>

    @GET("/api/v2/account/marketing_preferences")
    fun getDigestEmailStatus(): t_2<MarketingPreferencesResponse>

    @GET("/api/v2/mailing_lists")
    fun getMailingList(): t_2<MailingResponseDto>

    /**
     * list_id fills the path segment, and the Completable completes on a 2xx reply and ignores its
     * body.
     */
    @POST("/api/v2/mailing_lists/{list_id}/registration")
    fun registerMailingList(
        @Path("list_id") listId: String,
        @Body body: Any
    ): b_2

    @GET("/api/v2/users/{id}/badges")
    fun getBadges(@Path("id") userId: String): m_2<BadgesResponse>

    @DELETE("/api/v2/account")
    fun deleteAccount(): m_2<ResponseBody>

    @POST("/api/v2/account/email")
    fun changeDisplayEmail(@Body emailParam: EmailParamDto): m_2<ChangeEmailResponseDto>

    /**
     * The companion is named, so callers may write AccountServiceRetrofit.create(retrofit); the
     * given Retrofit instance supplies the base URL, the converter and the call adapter.
     */
    companion object factory {
        fun create(retrofit: Retrofit): AccountServiceRetrofit =
            retrofit.create(AccountServiceRetrofit::class.java)
    }
}
