/*
 * Drives sign-in, registration, Google sign-in and legal-document reporting through
 * AccountRepository, with each call an Rx stream observed on the main thread. All subscriptions
 * share one CompositeDisposable that onCleared clears. Each Either result is folded into
 * MutableLiveData fields for the UI, while thrown errors are only logged to Logcat and Sentry. A
 * successful login of either kind chains into loadUser, which publishes userAccount or userError.
 * The Google path runs onActivityResult, then loginGoogle2, then registerWithGoogle2 if login
 * returned Left, then loginGoogle2 once more with registration turned off.
 */
package io

import android.content.Intent
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import account.AccountRepository
import app.picker.PickRequestCode
import io.sentry.Sentry
import session.AuthenticationToken
import core.either.Either
import uk.co.valroro.disciple.core.kernel.model.entity.Account
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.account.model.value.RegisterError
import uk.co.valroro.disciple.core.repository.app.AppRepository
import wg.TextUtils

class RegisterViewModel(private val accountRepository: AccountRepository,
                        private val appRepository: AppRepository): ViewModel() {

    /**
     * Every request started here is added to this container so onCleared can dispose them
     * together.
     */
    private val disposables = CompositeDisposable()
    val registeredAccount = MutableLiveData<Account>()
    val registerError = MutableLiveData<RegisterError>()
    val loginError = MutableLiveData<BasicError>()
    val userAccount = MutableLiveData<Account>()
    val userError = MutableLiveData<BasicError>()
    val googleSignInFailed = MutableLiveData<Boolean>()
    val legalVersion = MutableLiveData<Int>()

    var googleEmail = ""
        private set

    /**
     * Re-read from the app registration on every access and falls back to 0 when the legal data or
     * its entry is null; register, registerWithGoogle2 and sendLegalDocuments each send the value
     * current at the time of the call.
     */
    val privacyPolicyVersion get() = appRepository.appRegistration().legal()?.privacyPolicy?.version ?: 0
    val termsConditionsVersion get() = appRepository.appRegistration().legal()?.termsConditions?.version ?: 0

    /**
     * A Left goes to userError and a Right to userAccount; a thrown error sets no LiveData and is
     * only logged.
     */
    fun loadUser() {
        disposables.add(accountRepository.loadAccount().observeOn(AndroidSchedulers.mainThread()).subscribe ({
           subscribeUser(it)
        },
            {
                onGetUserError(it)
            }))
    }

    /**
     * The tag joins the canonical class name and the method label, for example
     * "io.RegisterViewModel#login()", and is used both as the Logcat message and as the "message"
     * hint on the Sentry event.
     */
    private fun logError(method: String, error: Throwable) {
        val name = RegisterViewModel::class.java.canonicalName
        val tag = "$name#$method"
        Log.e("RegisterViewModel", tag, error)
        Sentry.captureException(error, io.sentry.Hint().also { it.set("message", tag) })
    }

    /**
     * Both fields pass through TextUtils.clean before reaching the repository. A Left token result
     * sets loginError, and a Right starts loadUser, so the UI sees userAccount only after that
     * second request.
     */
    fun login(email: String, password: String) {
        disposables.add(
            accountRepository
                .login(TextUtils.clean(email), TextUtils.clean(password))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe (
                    {
                        subscribeLogin(it)
                    },
                    {
                        onLoginError(it)
                    }
                )
        )
    }

    /**
     * registerIfNeeded decides what a Left login result does: with the default true it starts
     * registerWithGoogle2, and with false it changes no LiveData.
     */
    fun loginGoogle2(googleDisplayName: String, googleToken: String, googleEmail: String?, registerIfNeeded: Boolean = true) {
        disposables.add(
            accountRepository
                .loginWithGoogle(googleToken, googleEmail)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe (
                    {
                        subscribeGoogleLogin(registerIfNeeded, googleDisplayName, googleToken, googleEmail, it)
                    },
                    {
                        onLoginGoogleError(it)
                    }
                )
        )
    }

    /**
     * Only the code equal to PickRequestCode.GOOGLE_SIGN_IN's ordinal is handled and others are
     * ignored; for that code both data and the sign-in result must be non-null, because the !!
     * casts throw otherwise.
     */
    fun onActivityResult( requestCode: Int, data: Intent?) {
        if (requestCode == PickRequestCode.GOOGLE_SIGN_IN.ordinal) {
            val result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data!!)
            if (result!!.isSuccess) {
                val account = result.signInAccount
                googleEmail = account?.email.toString()
                val displayName = account?.displayName
                val serverAuthToken = account?.idToken

                // Login starts only when both display name and ID token are present, or else
                // nothing more happens. The email is passed as null here, while the captured
                // address stays readable through googleEmail.
                if (displayName != null && serverAuthToken != null) {
                    loginGoogle2(googleDisplayName = displayName, googleToken = serverAuthToken, googleEmail = null)
                }
            } else {
                googleSignInFailed.value = false
            }
        }
    }

    /**
     * Unlike login, email and password reach the repository without TextUtils.clean. A Right sets
     * registeredAccount without logging in, and a Left sets registerError.
     */
    fun register(email: String, password: String) {
        disposables.add(
            accountRepository
                .register(
                    email = email,
                    password = password,
                    privacyPolicyVersion = privacyPolicyVersion,
                    termsConditionsVersion = termsConditionsVersion
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe (
                    {
                        subscribeRegister(it)
                    },
                    {
                        onRegisterError(it)
                    }
                )
        )
    }

    /**
     * Sends the Google profile with the current legal versions; a Left becomes registerError, and
     * a Right logs in again through subscribeRegisterWithGoogle.
     */
    fun registerWithGoogle2(googleDisplayName: String, googleToken: String, googleEmail: String?) {
        disposables.add(
            accountRepository
                .registerWithGoogle(
                    googleDisplayName,
                    googleToken,
                    googleEmail,
                    privacyPolicyVersion,
                    termsConditionsVersion
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe (
                    {
                        subscribeRegisterWithGoogle(googleDisplayName, googleToken, googleEmail, it)
                    },
                    {
                        onRegisterWithGoogleError(it)
                    }
                )
        )
    }

    /**
     * A successful result is passed to subscribeLegalDocuments, which ignores it, so only thrown
     * errors have any effect, through logging.
     */
    fun sendLegalDocuments() {
        disposables.add(
            accountRepository
                .reportLegalDocuments(
                    privacyPolicyVersion = privacyPolicyVersion,
                    termsConditionsVersion = termsConditionsVersion
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe (
                    {
                        subscribeLegalDocuments(it)
                    },
                    {
                        onSendLegalDocumentsError(it)
                    }
                )
        )
    }

    private fun subscribeUser(either: Either<BasicError, Account>) {
       either.fold(ifLeft = {
           userError.value = it
       },
        ifRight = {
            userAccount.value = it
        })
    }

    private fun onGetUserError(error: Throwable) {
        logError("getUser()", error)
    }

    private fun subscribeLogin(either: Either<BasicError, AuthenticationToken>) {
        either.fold(ifLeft = {
            loginError.value = it
        }, ifRight = {
            loadUser()
        })

    }

    private fun onLoginError(error: Throwable) {
        logError("login()", error)
    }

    /**
     * Any Left, whatever its BasicError, counts as a reason to register when registerIfNeeded is
     * true; loginError is never set on the Google path.
     */
    private fun subscribeGoogleLogin(registerIfNeeded: Boolean, googleDisplayName: String, googleToken: String, googleEmail: String?, either: Either<BasicError, AuthenticationToken>) {
        either.fold(
            ifLeft = {
                if (registerIfNeeded)
                    registerWithGoogle2(googleDisplayName, googleToken, googleEmail)
            },
            ifRight = { loadUser() })
    }

    private fun onLoginGoogleError(error: Throwable) {
        logError("loginGoogle()", error)
    }

    private fun subscribeRegister(either: Either<RegisterError, Account>) {
        either.fold(
            ifLeft = {
                registerError.value = it
            },
            ifRight = {
                registeredAccount.value = it
            })
    }

    private fun onRegisterError(error: Throwable) {
        logError("register()", error)
    }

    /**
     * Passing false as registerIfNeeded keeps the cycle to one registration: if the second login
     * also returns Left, it is dropped, so login, register, login runs at most once.
     */
    private fun subscribeRegisterWithGoogle(googleDisplayName: String, googleToken: String, googleEmail: String?, either: Either<RegisterError, Account>) {
        either.fold(
            ifLeft = { registerError.value = it },
            ifRight = { loginGoogle2(googleDisplayName, googleToken, googleEmail, false) })
    }

    private fun onRegisterWithGoogleError(error: Throwable) {
        logError("registerWithGoogle()", error)
    }

    private fun subscribeLegalDocuments(either: Either<BasicError, *>) { }

    private fun onSendLegalDocumentsError(error: Throwable) {
        logError("sendLegalDocuments()", error)
    }

    /**
     * Clearing disposes pending requests, so no subscriber writes LiveData after the ViewModel is
     * cleared.
     */
    override fun onCleared() {
        disposables.clear()
    }

}
