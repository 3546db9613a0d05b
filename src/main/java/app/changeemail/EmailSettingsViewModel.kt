/*
 * Holds the on/off state of two email switches and keeps it in step with the account's marketing
 * preferences. On creation it either fetches the preferences from the account repository or, when
 * the app feature for email notifications is off, shows a default-built set without a network
 * call. Fetch and update requests run on the io scheduler, and every successful reply goes through
 * updateUI into the observable state. Failures are only logged and leave the state as it was. All
 * subscriptions are kept until the view model is cleared.
 */
package app.changeemail

import io.reactivex.rxkotlin.subscribeBy
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import account.AccountRepository
import io.reactivex.schedulers.Schedulers as a_2
import io.reactivex.disposables.CompositeDisposable as b_2
import uk.co.valroro.disciple.core.repository.account.model.entity.MarketingPreferences
import uk.co.valroro.disciple.core.repository.app.AppRepository

class EmailSettingsViewModel(
    private val accountRepository: AccountRepository,
    private val appRepository: AppRepository
) : ViewModel() {
    data class State(
        val emailSwitch: Boolean = false,
        val digestSwitch: Boolean = false
    )

    /**
     * Collects every request subscription so onCleared can dispose all of them at once; a
     * subscription added after disposal is disposed straight away.
     */
    private val disposables = b_2()

    private val mutableState = MutableLiveData<State>()
    val state: LiveData<State> = mutableState

    init {
        // Runs at construction, so observers of state get a value without the screen having to
        // start a load.
        loadPreferences()
    }

    fun loadPreferences() {
        if (appRepository.appFeatures().isEmailNotificationEnabled()) {
            fetchEmailStatus()
        } else {
            // With the feature off, the switches show whatever a default-constructed
            // MarketingPreferences holds for globalOptIn and digestEmail.
            updateUI(MarketingPreferences())
        }
    }

    fun fetchEmailStatus() {
        // subscribe on the io scheduler, logging failures and updating the state on success
        disposables.add(
            accountRepository.getDigestEmailStatus()
                .subscribeOn(a_2.io())
                .subscribeBy(
                { error: Throwable -> Log.e("EmailSettingsViewModel", "Failed to make getEmailsStatus()", error) },
                { marketingPreferences: MarketingPreferences -> updateUI(marketingPreferences) }
            )
        )
    }

    /**
     * The switches are set from the preferences the repository returns, not from the arguments, so
     * a failed call logs and leaves both switches unchanged.
     */
    fun sendDigestFlags(enabled: Boolean, digest: Boolean) {
        disposables.add(
            accountRepository.setDigestEmailStatus(null, null, false, enabled, digest)
                    .subscribeOn(a_2.io())
                    .subscribeBy(
                { error: Throwable -> Log.e("EmailSettingsViewModel", "Failed to make sendDigestFlags(enabled=$enabled, digest=$digest)", error) },
                { marketingPreferences: MarketingPreferences -> updateUI(marketingPreferences) }
            )
        )
    }

    fun updateUI(marketingPreferences: MarketingPreferences) {
        // Starts from the last posted state, or State() with both switches false when none exists
        // yet, and then overwrites both switches from the preferences.
        mutableState.value = (mutableState.value ?: State())
            .copy(
                emailSwitch = marketingPreferences.globalOptIn,
                digestSwitch = marketingPreferences.digestEmail
            )
    }

    override fun onCleared() {
        // Stops any request still in flight so its callback cannot post to state after the view
        // model is gone.
        disposables.dispose()
    }

    companion object {

    }
}
