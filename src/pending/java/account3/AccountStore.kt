/*
 * Declares reading, saving and clearing of the stored Account.
 */
package account3

import be.h_2
import uk.co.valroro.disciple.core.kernel.model.entity.Account

interface AccountStore {

    fun read(): h_2<Account>

    fun saveAccount(account: Account)

    fun clear()
}
