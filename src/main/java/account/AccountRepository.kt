/*
 * Wraps the account network service in Rx streams of Either results, and most calls turn thrown
 * failures into Left values with onErrorReturn. Account loads and updates zip the service response
 * with the joined groups, map both to an Account, write it to the account store and push it into a
 * BehaviorSubject whose latest value getCurrentAccount reads. The subject is also filled from the
 * store's read stream, which is subscribed during construction; clearSession swaps in an empty
 * subject and clears the store. Login paths save the mapped token to the token store before
 * returning it, and the remaining calls touch neither store. Work is mostly subscribed and
 * observed on the io scheduler, while the digest email calls deliver on the Android main thread.
 */
package account

import android.util.Log
import io.reactivex.Completable as b_2
import io.reactivex.Observable as m_2
import io.reactivex.Single as t_2
import com.google.gson.JsonObject
import okhttp3.ResponseBody as Empty
import core.either.Either
import core.either.flatMap
import core.either.leftOrNull
import core.either.rightOrNull
import core.either.toBasicError
import core.either.toLeft
import core.either.toRight
import io.reactivex.disposables.Disposable as c_2
import io.reactivex.disposables.Disposables as d_2
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import app.groups.GroupRepository
import app.data.mapper.AccountMapper
import app.account2.AccountStore
import app.account2.AvatarRequestHolder
import network.SessionResponse
import org.joda.time.DateTime
import session.AuthenticationToken
import session.TokenStore
import uk.co.valroro.disciple.core.kernel.model.entity.Account
import uk.co.valroro.disciple.core.kernel.model.entity.CustomUserField
import uk.co.valroro.disciple.core.kernel.model.value.BadgesResponse
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.account.model.entity.MailingItem
import uk.co.valroro.disciple.core.repository.account.model.entity.MarketingPreferences
import uk.co.valroro.disciple.core.repository.account.model.value.RegisterError
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaFile
import uk.co.valroro.disciple.core.service.account.AccountService
import uk.co.valroro.disciple.core.service.account.dto.AccountInviteLinkDto
import uk.co.valroro.disciple.core.service.account.dto.AccountResponseDto
import uk.co.valroro.disciple.core.service.account.dto.CreateAvatarResponseDto
import uk.co.valroro.disciple.core.service.account.dto.CustomUserFieldsDto
import uk.co.valroro.disciple.core.service.account.dto.DigestEmailRequestDto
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
import upload.MediaUploader
import upload.ProgressListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.ArrayList

class AccountRepository(
    private val accountService: AccountService,
    private val uploadService: MediaUploader,
    private val groupsRepository: GroupRepository,
    private val loginDataVault: TokenStore,
    private val accountStoreProxy: AccountStore
) {

    /**
     * Holds the latest account result. It is a var because clearSession replaces it, and
     * storeAccount and the combine helpers read the field at each call, so later emissions go to
     * whichever subject is current.
     */
    private var accountSubject = BehaviorSubject.create<Either<BasicError, Account>>()
    /**
     * Keeps the store subscription made in init. It starts as an already-disposed placeholder, so
     * the field is never null before observeStoredAccount assigns it.
     */
    private var accountDisposable: c_2 = d_2.disposed()

    /**
     * Runs after both property initializers above, so accountSubject exists before the store
     * subscription can call storeAccount. With this block placed above them, an emission would
     * reach a field that is not yet set.
     */
    init {
        observeStoredAccount()
    }


    fun updateAccount(
        userId: DateTime?,
        userType: String?,
        organization: String?,
        organizationId: String?,
        securityToken: String?,
        newsletter: Boolean
    ): m_2<Either<BasicError, Account>> {
        // zip pairs the first update result with the first groups list. A Left from the service
        // makes the non-null assertion in combineUpdatedAccount throw, and onErrorReturn turns
        // that exception, like any network failure, into a Left through toBasicError, so
        // subscribers get a Left and no error signal.
        return m_2.zip(
            accountService.updateUserAccount(
                UpdateAccountRequestDto(
                    userId,
                    userType,
                    organization,
                    organizationId,
                    securityToken,
                    newsletter
                )
            ),
            groupsRepository.getJoinedGroups(),
            { either, groups -> either.combineUpdatedAccount(groups) }
        ).observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .onErrorReturn { it.errorToUpdateResult() }
    }

    /**
     * Saves the account to the store, then publishes it, so getCurrentAccount already shows the
     * update when the caller receives it. The groups are copied into a new ArrayList for the
     * mapper.
     */
    private fun Either<BasicError, AccountResponseDto>.combineUpdatedAccount(availableGroups: List<Group>): Either<BasicError, Account> {
        val accountResponseDto = rightOrNull()!!
        val account = AccountMapper.toAccountWithGroups(accountResponseDto.user, ArrayList(availableGroups))
        Log.e("ERROR_TAG_AA", "UPDATE_USER_REQ_2")
        saveAccount(account)
        accountSubject.onNext(Either.Right(account))
        return Either.Right(account)
    }

    private fun Throwable.errorToUpdateResult(): Either<BasicError, Account> {
        return toBasicError().toLeft()
    }

    /**
     * After this, getCurrentAccount returns null until something emits again. The store
     * subscription from init stays active, so a further store emission lands in the new subject.
     */
    fun clearSession() {
        accountSubject = BehaviorSubject.create()
        accountStoreProxy.clear()
    }

    /**
     * For each upload emission, foldTo either re-emits the error as a Left through JustErrorMapper
     * or sends the avatar request built from the holder. switchMap drops an in-flight avatar
     * request when the upload emits again, so only the latest holder's request reaches the
     * subscriber.
     */
    fun uploadAvatar(file: UploadMediaFile, listener: ProgressListener): m_2<Either<BasicError, CreateAvatarResponseDto>> {
        return uploadService
            .uploadMedia(listOf(file), listener, AvatarRequestHolder())
            .switchMap {
                it.foldTo(JustErrorMapper) { holder ->
                    accountService.createAvatarRequest(holder.buildAvatarRequest())
                }
            }
    }

    /**
     * Error branch for foldTo. It wraps the BasicError in a one-item stream of Left, so both
     * branches return the same stream type to switchMap.
     */
    object JustErrorMapper : (BasicError) -> m_2<Either<BasicError, CreateAvatarResponseDto>> {

        override fun invoke(basicError: BasicError): m_2<Either<BasicError, CreateAvatarResponseDto>> {
            return m_2.just<Either<BasicError, CreateAvatarResponseDto>>(Either.Left(basicError))
        }
    }

    fun completeOnboarding(): m_2<Either<BasicError, Empty>> {
        // onErrorReturn comes before the scheduler operators here, and a failed call still arrives
        // as a Left.
        return accountService
            .completeOnboarding()
            .onErrorReturn { it.errorToLoadResult() }
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
    }

    private fun Throwable.errorToLoadResult(): Either<BasicError, Empty> {
        return toBasicError().toLeft()
    }

    fun getBadges(userId: String): m_2<Either<BasicError, BadgesResponse>> {
        // Passes the service stream through with only scheduler changes, so a thrown failure
        // reaches the subscriber as an error, not a Left.
        return accountService
            .getBadges(userId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
    }

    fun getDigestEmailStatus(): t_2<MarketingPreferences> {
        // Delivers on the Android main thread. Failures are not converted and arrive as Single
        // errors.
        return accountService.getDigestEmailStatus()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun getMailingList(): t_2<List<MailingItem>> {
        // The map comes after observeOn, so the DTO-to-items mapping runs on an io thread.
        // Failures reach the subscriber as errors.
        return accountService.getMailingList()
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .map { it.toMailingItems() }
    }

    private fun MailingResponseDto.toMailingItems() : List<MailingItem> {
        return AccountMapper.toMailingItems(this)
    }

    private fun observeStoredAccount() {
        // Each account read from the store is pushed to the subject as a Right. A read error is
        // only logged. There is no observeOn, so onNext runs on the io thread.
        accountDisposable = accountStoreProxy.read()
            .subscribeOn(Schedulers.io())
            .subscribe(
                { account ->
                    storeAccount(account)
                },
                { error ->
                    logAccountLoadError(error)
                }
            )
    }

    private fun storeAccount(account: Account) {
        accountSubject.onNext(Either.Right(account))
    }

    private fun logAccountLoadError(error: Throwable?) {
        Log.e("AccountRepositoryImpl", "Failed to load account", error)
    }

    fun getCustomUserFields(): m_2<Either<BasicError, ArrayList<CustomUserField>?>> {
        // Failures become a Left before map, so the mapping step always receives an Either.
        // flatMap applies CustomUserFieldsMapper to a Right DTO.
        return accountService.getCustomUserFields()
            .onErrorReturn { it.errorToCustomFieldsResult() }
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .map { it.mapCustomUserFields() }
    }

    private fun Throwable.errorToCustomFieldsResult(): Either<BasicError, CustomUserFieldsDto> {
        return toBasicError().toLeft()
    }

    private fun Either<BasicError, CustomUserFieldsDto>.mapCustomUserFields(): Either<BasicError, ArrayList<CustomUserField>?> {
        return flatMap(CustomUserFieldsMapper)
    }

    /**
     * Maps each DTO field, in order, into a new ArrayList and wraps it as a Right. An empty
     * customUserFields list gives a Right of an empty list, not null.
     */
    object CustomUserFieldsMapper : (CustomUserFieldsDto) -> Either<BasicError, ArrayList<CustomUserField>?> {
        override fun invoke(accountResponseDto: CustomUserFieldsDto): Either<BasicError, ArrayList<CustomUserField>?> {
            return accountResponseDto
                    .customUserFields
                    .map(AccountMapper::toCustomUserField)
                    .toCollection(ArrayList<CustomUserField>())
                    .toRight<ArrayList<CustomUserField>>()
        }
    }

    fun loadAccount(): m_2<Either<BasicError, Account>> {
        // Uses the same zip as updateAccount, but saving and publishing are split:
        // combineLoadedAccount saves to the store, and publishAccount, in the following map,
        // pushes to the subject. A Left from getAccount throws at the assertion, skips publishing,
        // and onErrorReturn turns the exception into a Left.
        return m_2.zip(
            accountService.getAccount(),
            groupsRepository.getJoinedGroups(),
            { either, groups -> either.combineLoadedAccount(groups) }
        ).observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .map { account -> account.publishAccount() }
            .onErrorReturn { throwable -> throwable.errorToAccountResult() }
    }

    private fun Either<BasicError, AccountResponseDto>.combineLoadedAccount(availableGroups: List<Group>): Either<BasicError, Account> {
        val accountResponseDto = rightOrNull()!!
        val account = AccountMapper.toAccountWithGroups(accountResponseDto.user, ArrayList(availableGroups))
        Log.e("ERROR_TAG_AA", "LOAD_USER_REQ_1")
        saveAccount(account)
        return Either.Right(account)
    }

    /**
     * Receives a Right here, because combineLoadedAccount returns only Right values. After
     * publishing, it returns the same instance it received.
     */
    private fun Either<BasicError, Account>.publishAccount(): Either<BasicError, Account> {
        val account = rightOrNull()!!

        accountSubject.onNext(Either.Right(account))
        return this
    }

    private fun Throwable.errorToAccountResult(): Either<BasicError, Account> {
        return toBasicError().toLeft()
    }

    fun login(email: String, password: String): m_2<Either<BasicError, AuthenticationToken>> {
        // Unlike the Google and magic-link logins, a Left from the service is kept. The token
        // store is written only on success.
        return accountService
            .login(LoginParamDto(email, password))
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { either -> either.storeLoginData() }
            .onErrorReturn { it.errorToLoginResult() }
    }

    private fun Either<BasicError, SessionResponse>.storeLoginData(): Either<BasicError, AuthenticationToken> {
        // If there is no Right value, this falls back to the Left, and to a new BasicError if that
        // is null too. Example: Right(session) saves and returns the mapped token, while Left(e)
        // returns Left(e) without touching loginDataVault.
        val sessionResponse = rightOrNull() ?: return (leftOrNull() ?: BasicError()).toLeft()
        val token = AccountMapper.toAuthenticationToken(sessionResponse.token)
        loginDataVault.save(token)
        return token.toRight()
    }

    private fun Throwable.errorToLoginResult(): Either<BasicError, AuthenticationToken> {
        return toLeft()
    }

    fun loginWithGoogle(googleToken: String, redirect_url: String?): m_2<Either<BasicError, AuthenticationToken>> {
        return accountService
            .loginGoogle(LoginGoogleParamDto(googleToken, redirect_url))
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { it.storeGoogleLoginData() }
            .onErrorReturn { it.errorToGoogleLoginResult() }
    }

    private fun Throwable.errorToGoogleLoginResult(): Either<BasicError, AuthenticationToken> {
        return toLeft()
    }

    private fun Either<BasicError, SessionResponse>.storeGoogleLoginData(): Either<BasicError, AuthenticationToken> {
        // A Left from loginGoogle makes the assertion throw. The map then fails, and
        // errorToGoogleLoginResult supplies a Left built from that exception, not the service's
        // own error.
        val sessionResponse = rightOrNull()!!
        val token = AccountMapper.toAuthenticationToken(sessionResponse.token)
        loginDataVault.save(token)
        return token.toRight()
    }

    fun logout(registrationId: String): m_2<Either<BasicError, String>> {
        // No error mapping, so a thrown failure reaches the subscriber as an error.
        return accountService
            .logout(registrationId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
    }

    fun loginWithMagicLink(code: String): m_2<Either<BasicError, AuthenticationToken>> {
        return accountService
            .loginMagicLink(MagicLinkParamDto(code))
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { either -> either.storeMagicLinkLoginData() }
            .onErrorReturn { throwable -> throwable.errorToMagicLinkResult() }
    }

    private fun Either<BasicError, SessionResponse>.storeMagicLinkLoginData(): Either<BasicError, AuthenticationToken> {
        // Follows the same flow as storeGoogleLoginData: a Right saves and returns the token,
        // while a Left throws and is caught by onErrorReturn in loginWithMagicLink.
        val sessionResponse = rightOrNull()!!
        val token = AccountMapper.toAuthenticationToken(sessionResponse.token)
        loginDataVault.save(token)
        return token.toRight()
    }

    private fun Throwable.errorToMagicLinkResult(): Either<BasicError, AuthenticationToken> {
        return toLeft()
    }

    fun requestMagicLink(email: String): m_2<Either<BasicError, String>> {
        return accountService
            .magicLinkRequestCode(EmailParamDto(email))
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { either -> either.checkEmailCodeSent(email) }
            .onErrorReturn { it.errorToEmailCodeResult() }
    }

    private fun Either<BasicError, String>.checkEmailCodeSent(email: String): Either<BasicError, String> {
        // Discards the service's string. Any Right becomes a Right of the email that was passed
        // in, and any Left is replaced by a fresh BasicError.
        return when {
            isRight -> email.toRight()
            else -> BasicError().toLeft()
        }
    }

    private fun Throwable.errorToEmailCodeResult(): Either<BasicError, String> {
        return toLeft()
    }

    fun getReferralInviteLink(): m_2<Either<BasicError, AccountInviteLinkDto>> {
        // No error mapping, so failures arrive as stream errors.
        return accountService
            .referralInviteLink()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
    }


    fun register(email: String, password: String, privacyPolicyVersion: Int, termsConditionsVersion: Int): m_2<Either<RegisterError, Account>> {
        // The new account is mapped and returned, but it is not saved to the store or published,
        // and no token is stored.
        return accountService
            .register(RegisterParamDto(email, password, privacyPolicyVersion, termsConditionsVersion))
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { either -> either.mapRegisterResult() }
            .onErrorReturn { it.errorToRegisterResult() }
    }

    private fun Either<BasicError, RegisterResponseDto>.mapRegisterResult(): Either<RegisterError, Account> {
        val registerResponseDto =
            rightOrNull()

        // When there is no Right value, the error branch wraps whatever Left value exists in a
        // RegisterError. Otherwise a new AccountMapper instance maps the response user.
        return when (registerResponseDto) {
            null -> RegisterError(leftOrNull()).toLeft()
            else -> AccountMapper().toAccount(registerResponseDto.user).toRight()
        }
    }

    private fun Throwable.errorToRegisterResult(): Either<RegisterError, Account> {
        // Thrown failures get the same RegisterError wrapping as service Lefts, so register emits
        // no error signal.
        return RegisterError(toBasicError()).toLeft()
    }

    fun registerWithGoogle(displayName: String, googleToken: String, redirect_url: String?, monthOfBirth: Int, yearOfBirth: Int): m_2<Either<RegisterError, Account>> {
        return accountService
            .registerGoogle(RegisterGoogleParamDto(displayName, googleToken, redirect_url, monthOfBirth, yearOfBirth))
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { either -> either.mapGoogleRegisterResult() }
            .onErrorReturn { it.errorToGoogleRegisterResult() }
    }

    private fun Either<BasicError, RegisterResponseDto>.mapGoogleRegisterResult(): Either<RegisterError, Account> {
        val registerResponseDto =
            rightOrNull()

        // Uses the same mapping as mapRegisterResult, applied to the Google registration response.
        return when (registerResponseDto) {
            null -> RegisterError(leftOrNull()).toLeft()
            else -> AccountMapper().toAccount(registerResponseDto.user).toRight()
        }
    }

    private fun Throwable.errorToGoogleRegisterResult(): Either<RegisterError, Account> {
        return RegisterError(toBasicError()).toLeft()
    }

    fun loadAccountsById(ids: List<String>): t_2<List<String>> {
        // Turns each id into a confirmEmail call, and concat runs these one after another. Once
        // all complete, the Single emits the original ids list. An empty list completes at once
        // and emits it. Any failure stops the remaining calls and fails the Single.
        return ids
            .map { useId -> accountService.confirmEmail(useId) }
            .let { b_2.concat(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .toSingle { ids }
    }

    fun reportLegalDocuments(privacyPolicyVersion: Int?, termsConditionsVersion: Int?): m_2<Either<BasicError, LegalDocumentUpdateParamDto>> {
        // Passes the service result through, so failures arrive as stream errors.
        return accountService
            .reportLegalDocuments(LegalDocumentUpdateParamDto(privacyPolicyVersion, termsConditionsVersion))
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
    }

    fun requestPasswordReset(email: String): m_2<Either<BasicError, String>> {
        // Passes the service result through, so failures arrive as stream errors.
        return accountService
            .requestPasswordReset(PasswordResetParamDto(email))
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
    }

    fun setDigestEmailStatus(
        marketingEmails: Boolean?,
        pushNotifications: Boolean?,
        reminders: Boolean?,
        generalAnnouncements: Boolean?,
        groupAnnouncements: Boolean?
    ): t_2<MarketingPreferences> {

        // Flattens the DTO with toHashMap for the service call. The result arrives on the main
        // thread, and failures are not converted.
        val params =
            DigestEmailRequestDto(marketingEmails, pushNotifications, reminders, generalAnnouncements, groupAnnouncements).toHashMap()

        return accountService
            .setDigestEmailStatus(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun updateCustomUserValues(values: JsonObject): m_2<Either<BasicError, Account?>> {
        // onErrorReturn turns a failed update into a Left, so switchMap still runs. The caller
        // gets the reload's result, not the update's.
        return accountService
            .updateCustomUserValues(values)
            .onErrorReturn { it.errorToAccountUpdateResult() }
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .switchMap { unit -> unit.refreshAccountAfterUpdate() }
    }

    private fun Throwable.errorToAccountUpdateResult(): Either<BasicError, Empty> {
        return toBasicError().toLeft()
    }

    // The update result is ignored; the account is always reloaded afterwards
    private fun Either<BasicError, Empty>.refreshAccountAfterUpdate(): m_2<Either<BasicError, Account>> {
        // Has no scheduler of its own, so it is subscribed on the io thread that delivers the
        // update result. A Left from getAccount throws at the assertion, and onErrorReturn maps it
        // to a Left.
        return m_2.zip(
            accountService.getAccount(),
            groupsRepository.getJoinedGroups(),
            { either, groups -> either.combineAccountWithGroups(groups) }
        ).onErrorReturn { it.errorToRefreshResult() }
    }

    /**
     * Saves, then publishes, so the store and the subject hold the same reloaded account.
     */
    private fun Either<BasicError, AccountResponseDto>.combineAccountWithGroups(availableGroups: List<Group>): Either<BasicError, Account> {
        val accountResponseDto = rightOrNull()!!
        val account = AccountMapper.toAccountWithGroups(accountResponseDto.user, ArrayList(availableGroups))
        saveAccount(account)
        accountSubject.onNext(Either.Right(account))
        return Either.Right(account)
    }

    private fun Throwable.errorToRefreshResult(): Either<BasicError, Account> {
        return toBasicError().toLeft()
    }

    fun getCurrentAccount(): Account? {
        // Reads the subject's latest value without subscribing. It returns null before any
        // emission, after clearSession, or when the latest value is a Left.
        return accountSubject.value?.rightOrNull()
    }

    /**
     * Passed straight to the store.
     */
    private fun saveAccount(account: Account) {
        // Called on the update, load and refresh paths, each time before the account is pushed to
        // the subject.
        accountStoreProxy.saveAccount(account)
    }
}
