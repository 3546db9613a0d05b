/*
 * Reports whether the current account counts as email-confirmed, passing it the app's
 * email-confirmation feature flag; with no current account the answer is false.
 */
package account

import account.AccountRepository
import uk.co.valroro.disciple.core.repository.app.AppRepository

class AccountVerificationChecker(
	val accountRepository: AccountRepository,
	val appRepository: AppRepository,
) {
	fun isEmailConfirmed(): Boolean {
		val currentAccount = accountRepository.getCurrentAccount()
		return if (currentAccount != null) {
			currentAccount.isEmailConfirmedOrNotRequired(appRepository.appFeatures().isEmailConfirmationEnabled())
		} else {
			false
		}
	}
}
