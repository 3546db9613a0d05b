/*
 * Forwards each read, save and clear call unchanged to the wrapped AccountStorage, so one object
 * can be handed out as both AccountStore and AccountStorage.
 */
package app.account2

import io.reactivex.Maybe as h_2
import storage.AccountStorage
import uk.co.valroro.disciple.core.kernel.model.entity.Account

class AccountStoreDelegate(private val accountStore : AccountStorage) : AccountStore, AccountStorage {

    override fun saveAccount(account: Account) {
        accountStore.saveAccount(account)
    }

    override fun clear() {
        accountStore.clear()
    }

    override fun read(): h_2<Account> {
        return accountStore.read()
    }
}
