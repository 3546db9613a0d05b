/*
 * Supplies the current account's email for analytics, or null when there is no account.
 */
package app.analytics

import account.AccountRepository

class AccountEmailProvider(private val accountRepository: AccountRepository) : EmailProvider {
    override fun getEmail() = accountRepository.getCurrentAccount()?.email
}
