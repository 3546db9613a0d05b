/*
 * Declares the persisted-account contract: store one Account, read it back as a Maybe, erase it.
 */
package storage

import io.reactivex.Maybe
import uk.co.valroro.disciple.core.kernel.model.entity.Account

/**
 * Keeps the signed-in account between starts; read completes empty when none is stored.
 */
interface AccountStorage {
    fun saveAccount(account: Account)
    fun read(): Maybe<Account>
    fun clear()
}
