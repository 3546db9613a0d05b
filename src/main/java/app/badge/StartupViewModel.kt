/*
 * Decides which screen the app opens at launch and publishes it as a State through LiveData.
 * loadStartupState branches on whether a current account exists. Without one, it loads startup
 * data and configuration and then picks an onboarding video. With one, it reads the stored token,
 * loads the same data and resolves onboarding, paywall or home; if no token is stored, it falls
 * back to the unauthenticated path. Work runs on the io scheduler, and every subscription is held
 * in one CompositeDisposable that is cleared in onCleared.
 */
package app.badge

import android.app.Application
import android.content.Intent
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import account.AccountRepository
import app.ui.attrs.getCustomThemeFromContext
import app.video.player.ScaleMode
import billing5.PaywallSource as GetPaywall
import billing5.Paywall
import core.either.unwrapOrThrow
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import app.check.IsPremiumApp
import session.AuthenticationToken
import session.TokenStore as LoginDataVault
import startup3.StartupDataSource as StartupRepository
import uk.co.valroro.disciple.core.deeplink.DeepLinkArguments
import uk.co.valroro.disciple.core.deeplink.findPnObject
import uk.co.valroro.disciple.core.kernel.model.entity.Account
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.odins.R

class StartupViewModel(
    private val accountRepository: AccountRepository,
    private val appRepository: AppRepository,
    private val getPaywall: GetPaywall,
    private val startupRepository: StartupRepository,
    private val isPremiumApp: IsPremiumApp,
    private val loginDataVault: LoginDataVault,
    private val application: Application
) : ViewModel() {
    /**
     * Video states lead into the intro flow, Navigation states name the next screen, and Loading
     * and Error drive the progress and failure UI.
     */
    sealed class State {
        sealed class OpenVideoState : State() {
            object Idle : OpenVideoState()
            data class OpenVideo(val mode: ScaleMode, val url: String, val stream: Boolean) : OpenVideoState()
        }

        sealed class Navigation : State() {
            data class OpenHome(val deepLinkArguments: DeepLinkArguments? = null) : Navigation()
            data class OpenPaywall(val deepLinkArguments: DeepLinkArguments? = null) : Navigation()
            data class OpenOnBoarding(val account: Account) : Navigation()
        }

        data class Loading(val message: String) : State()
        /**
         * retryAction is nullable, but loadStartupState always fills it with a call that repeats
         * the whole startup using the same intent.
         */
        data class Error(val throwable: Throwable, val retryAction: (() -> Unit)?) : State()
    }

    private val disposables = CompositeDisposable()

    private val stateLiveData = MutableLiveData<State>()

    val state: LiveData<State> = stateLiveData

    /**
     * Loading for a logged-out user is set with setValue, so this call must come from the main
     * thread; every other state is posted from background threads.
     */
    fun loadStartupState(intent: Intent?) {
        val account = accountRepository.getCurrentAccount()
        // Built before the branch but cold, so nothing runs unless the no-account branch or the
        // empty-token fallback subscribes to it.
        val unauthenticatedUserState = fetchStartupAndConfiguration().andThen(fetchUnauthenticatedState())
        val waiting = if (account == null) {
            stateLiveData.value = State.Loading(application.getString(R.string.startup_loading))
            unauthenticatedUserState
        } else {
            fetchAuthenticationState()
                .doOnSuccess {
                    // Runs only when a token was found, so the logging-in message never shows when
                    // the token is missing.
                    stateLiveData.postValue(State.Loading(application.getString(R.string.startup_logging_in)))
                }
                .flatMap {
                    fetchStartupAndConfiguration()
                        .andThen(resolveStateForAccount(account, intent))
                        .toMaybe()
                }
                // No stored token: continue as an unauthenticated user
                .switchIfEmpty(unauthenticatedUserState)
        }

        waiting
            .subscribeBy(
                onError = {
                    stateLiveData.postValue(State.Error(it, retryAction = { loadStartupState(intent) }))
                    Log.e("StartupViewModel", "Failed to refreshConfiguration()", it)
                },
                onSuccess = stateLiveData::postValue
            )
            .addTo(disposables)
    }

    private fun fetchStartupAndConfiguration(): Completable {
        return fetchStartup().andThen(fetchAppConfiguration())
    }

    private fun fetchAuthenticationState(): Maybe<AuthenticationToken> {
        // A null result from load completes this Maybe empty instead of failing, which is what
        // lets switchIfEmpty take the unauthenticated path.
        return Maybe.fromCallable<AuthenticationToken> { loginDataVault.load() }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Emitted values are discarded and any error becomes completion, so a failed startup fetch
     * never blocks or fails the launch.
     */
    private fun fetchStartup(): Completable {
        return startupRepository.observeStartup()
            .subscribeOn(Schedulers.io())
            .ignoreElements()
            .onErrorComplete()
    }

    /**
     * unwrapOrThrow turns a failed result into an error, which onErrorComplete then swallows. Only
     * successful configurations reach doOnNext and update the theme colors.
     */
    private fun fetchAppConfiguration(): Completable {
        return appRepository.loadConfiguration()
            .subscribeOn(Schedulers.io())
            .map { it.unwrapOrThrow() }
            .doOnNext {
                getCustomThemeFromContext(application).updateColors(it.colors)
            }
            .ignoreElements()
            .onErrorComplete()
    }

    private fun fetchUnauthenticatedState(): Single<State> =
        Single.fromCallable<State> {
            val url = getOnboardingVideoUrl()

            when {
                !url.isNullOrBlank() -> State.OpenVideoState.OpenVideo(ScaleMode.Crop, url, true)

                hasWelcomeVideoAsset() ->
                    State.OpenVideoState.OpenVideo(
                        ScaleMode.Crop,
                        "asset:///" + application.getString(R.string.welcome_video_asset),
                        false
                    )

                else -> State.OpenVideoState.Idle
            }
        }
            .subscribeOn(Schedulers.io())

    /**
     * Rules are checked in order: unfinished onboarding beats everything. For example, a premium
     * app with onboarding done and no purchased plan yields OpenPaywall carrying the parsed deep
     * link.
     */
    private fun resolveStateForAccount(account: Account, intent: Intent?): Single<State> =
        isPremiumApp()
            .flatMap<State> {
                val deepLinkArguments = intent?.parseDeepLink()
                when {
                    account.isOnboardingCompleted().not() -> Single.just(State.Navigation.OpenOnBoarding(account))
                    it -> getPaywall().map { paywall -> paywall.navigationForPaywall(deepLinkArguments) }
                    else -> Single.just(State.Navigation.OpenHome(deepLinkArguments))
                }
            }
            .subscribeOn(Schedulers.io())

    /**
     * Disposing pending chains here stops them from posting state after the ViewModel is gone.
     */
    override fun onCleared() {
        disposables.clear()
    }

    private fun Paywall.navigationForPaywall(deepLinkArguments: DeepLinkArguments?): State.Navigation {
        return if (hasPurchasedPlan()) {
            State.Navigation.OpenHome(deepLinkArguments)
        } else {
            State.Navigation.OpenPaywall(deepLinkArguments)
        }
    }

    /**
     * Repeats the startup and configuration loads without emitting any State. The theme colors are
     * refreshed as a side effect, and errors are already turned into completion upstream.
     */
    fun refreshConfiguration() {
        fetchStartupAndConfiguration()
            .subscribeBy(
                onError = {
                    Log.e("StartupViewModel", "Failed to refreshConfiguration()", it)
                }
            )
            .addTo(disposables)
    }

    private fun getOnboardingVideoUrl(): String? {
        return appRepository.appRegistration().onboardingVideoUrl
    }

    /**
     * The asset stream is opened and closed only to test whether it exists; an IOException counts
     * as absent.
     */
    private fun hasWelcomeVideoAsset(): Boolean {
        return try {
            application.assets.open(application.getString(R.string.welcome_video_asset)).close()
            true
        } catch (exception: IOException) {
            false
        }
    }

    /**
     * The PN extra must parse to a JSON object. Missing, malformed or non-object values, such as
     * "[1]", yield null, and the method then falls back to findPnObject with the link host.
     */
    private fun Intent.parseDeepLink(): DeepLinkArguments? {
        return when {
            hasExtra("PN") -> {
                val pnJsonString = getStringExtra("PN")
                pnJsonString
                    ?.let {
                        try {
                            JsonParser.parseString(it)
                        } catch (exception: JsonParseException) {
                            null
                        }
                    }
                    ?.takeIf { it is JsonObject }?.asJsonObject
                    ?.let { DeepLinkArguments.create(it) }
            }

            else -> null
        } ?: findPnObject(this, application.getString(R.string.linkhost))
    }
}
