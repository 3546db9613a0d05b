/*
 * Drives the subscription screen from account and subscription state and reports purchase status
 * through three PublishSubjects. attachView must come before initialize, because every view call
 * is skipped while no view is set. initialize renders the account state, checks the subscription,
 * and then resolves purchase status through the billing service; for a subscribed user this
 * happens twice. The subjects only ever emit true, one subject per resolution, and as
 * PublishSubjects they give nothing to subscribers that join after an emission.
 */
package app.premium

import account.AccountRepository
import billing7.SubscriptionRepository
import billing7.SubscriptionService
import io.reactivex.subjects.PublishSubject as b_2
import uk.co.valroro.disciple.core.kernel.model.entity.Account
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.repository.subscription.model.value.IabPurchase

class SubscriptionPresenterImpl(
    private val accountRepository: AccountRepository,
    subscriptionRepository: SubscriptionRepository,
    configRepository: SubscriptionService?,
) : SubscriptionPresenter {
    /**
     * Null before attachView and after detachView. Each view call checks it first.
     */
    private var view: SubscriptionView? = null
    private val subscriptionRepository: SubscriptionRepository
    private val freeStatusSubject: b_2<Boolean> = b_2.create()
    private val forcedTrialSubject: b_2<Boolean> = b_2.create()
    private val premiumSubject: b_2<Boolean> = b_2.create()

    private val paywallConfig: SubscriptionService?

    init {
        this.subscriptionRepository = subscriptionRepository
        paywallConfig = configRepository
    }

    /**
     * Renders the badge or hides the subscription, then the subscription screen, then purchase
     * status, then name and email. When the subjects emit depends on when the service runs the
     * runWhenReady block.
     */
    override fun initialize(appRepository: AppRepository) {
        showAccountState()
        checkSubscriptionStatus(appRepository)
        determinePurchaseStatus(appRepository)

        showAccountDisplayName()
        showAccountEmail()
    }

    private fun checkSubscriptionStatus(appRepository: AppRepository) {
        if (subscriptionRepository.isSubscribed()) {
            if (view != null) {
                view!!.showSubscriptionScreen()
            }
            // initialize also calls this right after, so a subscribed user triggers two
            // resolutions and two emissions.
            determinePurchaseStatus(appRepository)
        } else {
            if (view != null) {
                view!!.showFreeAccess()
            }
        }
    }

    private fun showAccountEmail() {
        if (view != null) {
            val account: Account? = accountRepository.getCurrentAccount()
            view!!.showContactEmail(if (account != null) account.email else null)
        }
    }

    private fun showAccountState() {
        val account: Account? = accountRepository.getCurrentAccount()
        // Only a current account with an elevated role gets the badge. No account, or any other
        // role, hides the current subscription.
        if (account != null && account.hasElevatedRole()) {
            if (view != null) {
                view!!.showPremiumBadge()
            }
        } else {
            if (view != null) {
                view!!.hideCurrentSubscription()
            }
        }
    }

    override fun detachView() {
        view = null
    }

    override fun showSubscriptionPrompt() {
        if (view != null) {
            view!!.showTrialOffer()
        }
    }

    override fun freeStatus(): b_2<Boolean> {

        return freeStatusSubject
    }

    override fun showAccountName() {
        if (view != null) {
            val account: Account? = accountRepository.getCurrentAccount()
            view!!.showDisplayName(if (account != null) account.displayName else null)
        }
    }

    override fun premiumStatus(): b_2<Boolean> {

        return premiumSubject
    }

    override fun showSubscriptionError() {
        if (view != null) {
            view!!.showLoading()
        }
    }

    override fun attachView(view: SubscriptionView) {
        this.view = view
    }

    override fun showSupportEmail() {
        if (view != null) {
            val account: Account? = accountRepository.getCurrentAccount()
            view!!.showSupportEmailAddress(if (account != null) account.email else null)
        }
    }

    override fun hideProgress() {
        if (view != null) {
            view!!.showProgress()
        }
    }

    override fun showPaymentMethods() {
        if (view != null) {
            view!!.showPaymentOptions()
        }
    }

    override fun onRetry() {
        if (view != null) {
            view!!.hideError()
        }
    }

    override fun forcedTrialStatus(): b_2<Boolean> {

        return forcedTrialSubject
    }

    private fun determinePurchaseStatus(appRepository: AppRepository) {
        // Without a billing service, no subject ever emits.
        val configRepository: SubscriptionService = paywallConfig ?: return
        configRepository.runWhenReady {
            val purchases: List<IabPurchase> =
                configRepository.listPurchases()
            // Starts as true only for a subscribed user. Any purchase whose productId matches one
            // of androidPremiumSkus sets it to false. The break leaves only the inner loop, so
            // later purchases are still scanned, but none can set the flag back to true.
            var forcedToVoluntary = subscriptionRepository.isSubscribed()
            // Any purchase of a premium SKU clears the flag
            for (purchase in purchases) {
                for (sku in appRepository.iap().androidPremiumSkus) {
                    if (sku == purchase.productId) {
                        forcedToVoluntary = false
                        break
                    }
                }
            }
            // Example outcomes: subscribed with no premium SKU purchase emits on freeStatus;
            // subscribed with such a purchase emits on forcedTrialStatus; not subscribed emits on
            // premiumStatus, whatever the purchases are.
            if (forcedToVoluntary) {
                freeStatus().onNext(true)
            } else if (subscriptionRepository.isSubscribed()) {
                forcedTrialStatus().onNext(true)
            } else {
                premiumStatus().onNext(true)
            }
        }
    }

    private fun showAccountDisplayName() {
        if (view != null) {
            val account: Account? = accountRepository.getCurrentAccount()
            view!!.showUserName(if (account != null) account.displayName else null)
        }
    }
}
