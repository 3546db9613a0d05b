/*
 * Defines the contract for the subscription screen's presenter. A view is attached and detached,
 * initialize drives the first render, and three PublishSubjects report which purchase status was
 * resolved.
 */
package app.premium

import io.reactivex.subjects.PublishSubject as b_2
import uk.co.valroro.disciple.core.repository.app.AppRepository

interface SubscriptionPresenter {

    fun detachView()
    fun showSubscriptionPrompt()
    fun freeStatus(): b_2<Boolean>
    fun showAccountName()
    fun premiumStatus(): b_2<Boolean>
    fun showSubscriptionError()
    fun attachView(view: SubscriptionView)
    fun showSupportEmail()
    fun hideProgress()
    fun showPaymentMethods()
    fun initialize(appRepository: AppRepository)
    fun onRetry()
    fun forcedTrialStatus(): b_2<Boolean>
}
