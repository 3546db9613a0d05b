/*
 * Checks on every resume whether to prompt the paywall and posts the answer as a one-shot LiveData
 * event. The paywall is loaded only for a premium app, and its purchase flag is inverted, so true
 * means prompt. Each resume disposes the previous check before starting another, and onCleared
 * disposes the last one.
 */
package app

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import account.AccountRepository
import app.check.IsPremiumApp
import app.events2.SingleUseEvent
import billing5.PaywallSource
import io.reactivex.Single
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers

/**
 * The app's state as each screen resumes (AppStateViewObserver): in a premium app, a signed-in user
 * whose paywall shows no purchased plan is prompted with the paywall, as the start sends such a user
 * to it.
 */
class AppStateViewModel(
    private val isPremiumApp: IsPremiumApp,
    private val getPaywall: PaywallSource,
    private val accountRepository: AccountRepository
) : ViewModel() {

    private val paywallPrompts = MutableLiveData<SingleUseEvent<Boolean>>()
    /**
     * Starts out disposed, so the first onResumed can dispose it without a null check.
     */
    private var check = Disposables.disposed()

    /** True when the paywall is to be shown, false when the user may stay. */
    fun paywallPromptEvents(): LiveData<SingleUseEvent<Boolean>> = paywallPrompts

    fun onResumed() {
        // A signed-out user gets no event at all, not even false.
        if (accountRepository.getCurrentAccount() == null) return
        check.dispose()
        // No observeOn is applied, so the result can arrive off the main thread. postValue accepts
        // values from any thread.
        check = isPremiumApp()
            .flatMap { premium -> if (premium) getPaywall().map { !it.hasPurchasedPlan() } else Single.just(false) }
            .subscribeOn(Schedulers.io())
            .subscribe({ paywallPrompts.postValue(SingleUseEvent(it)) }, { Log.e("AppStateViewModel", "onResumed()", it) })
    }

    override fun onCleared() = check.dispose()
}
