/*
 * Lists the screen callbacks the presenter calls. The String parameters receive null when there is
 * no current account.
 */
package app.premium

interface SubscriptionView {
    fun showLoading()
    fun showTrialOffer()
    fun showPremiumBadge()
    fun hideCurrentSubscription()
    fun showFreeAccess()
    fun showDisplayName(displayName: String?)
    fun showUserName(userName: String?)
    fun showContactEmail(email: String?)
    fun showSubscriptionScreen()
    fun hideError()
    fun showSupportEmailAddress(email: String?)
    fun showProgress()
    fun showPaymentOptions()
}
