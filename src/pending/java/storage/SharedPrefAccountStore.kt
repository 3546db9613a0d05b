package storage

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import sp.AccountStore
import uk.co.valroro.disciple.core.kernel.model.entity.Account

class SharedPrefAccountStore(
        private val application: Application,
        private val gson: Gson,
        private val accountMapper: AccountMapper
) : AccountStore {
    constructor(
            application: Application,
            accountMapper: AccountMapper
    ) : this(application, GsonBuilder().create(), accountMapper)

    /**
     * Save and clear requests are queued here and run off the caller's thread, so save and clear
     * return before the write is done.
     */
    private val events = cf.b_2.N0<Event>()
    private val disposables = fe.b_2()
    /**
     * Read fresh on each access. The file is named after Account's canonical class name, so every
     * instance of this store shares it.
     */
    private val preferences: SharedPreferences
        get() = application.getSharedPreferences(Account::class.java.canonicalName, Context.MODE_PRIVATE)

    init {
        subscribeToEvents()
    }

    private fun subscribeToEvents() {
        // Each event becomes its own completable and is applied in arrival order. A failure is
        // only logged, and it ends the subscription, so later events are dropped.
        disposables.b(
                events
                        .O { event ->
                            when (event) {
                                is Event.Save -> be.b_2.n { writeAccountToCache(event.account) }
                                is Event.ClearEvent -> be.b_2.n { removeStoredAccount() }
                            }
                        }
                        .w(bf.a_2.c())
                        .u({ }, { e -> Log.e("SharedPrefAccountStore", "Failed to create preference", e) })
        )
    }

    private fun readAccountFromCache(): Account? {
        val jsonSerializedAccount = preferences.getString("UserData", null)
        val accountDto: AccountDto2?
        if (jsonSerializedAccount != null && !jsonSerializedAccount.isBlank()) {
            try {
                accountDto = gson.fromJson(jsonSerializedAccount, AccountDto2::class.java)
                return accountMapper.toAccount(accountDto!!)
            } catch (exception: JsonSyntaxException) {
                Log.e("SharedPrefSessionStore", "Failed to load account from shared preferences", exception)
            }

        }

        return null
    }

    private fun writeAccountToCache(account: Account) {
        val accountDto = accountMapper.toDto(account)
        val jsonSerializedAccount = gson.toJson(accountDto)
        val editor = preferences.edit()

        // apply() persists asynchronously. A read issued right after may still see the in-memory
        // value before it reaches disk.
        editor.putString("UserData", jsonSerializedAccount).apply()
    }

    private fun removeStoredAccount() {
        preferences.edit()
                .remove("UserData")
                .apply()
    }

    /**
     * Fire-and-forget: the write happens later on the subscription's scheduler.
     */
    override fun save(account: Account) {
        events.e(Event.Save(account))
    }

    override fun clear() {
        events.e(Event.ClearEvent)
    }

    /**
     * Deferred, so preferences are read only when the result is subscribed to, not when read() is
     * called.
     */
    override fun read(): be.h_2<Account?> {
        return be.h_2.l { this.readAccountFromCache() }
    }

    private sealed class Event {
        object ClearEvent : Event()
        data class Save(val account: Account) : Event()
    }
}
