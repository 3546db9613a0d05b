/*
 * Reads, saves and clears the stored account, with read returning an RxJava Maybe.
 */
package app.account2

import io.reactivex.Maybe as h_2
import uk.co.valroro.disciple.core.kernel.model.entity.Account

interface AccountStore {
    fun read() : h_2<Account>
    fun saveAccount(account : Account)
    fun clear()
}
