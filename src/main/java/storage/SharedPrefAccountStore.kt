/*
 * Keeps the signed-in account as JSON in a private SharedPreferences file under the key UserData.
 * saveAccount and clear only push an Event into a PublishSubject. The subscription made in init
 * turns each Save into a write of the mapped DTO and each ClearEvent into a removal. read parses
 * the stored JSON back into an Account each time its Maybe is subscribed.
 */
package storage

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import app.data.mapper.AccountMapper
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import uk.co.valroro.disciple.core.service.account.dto.AccountDto as AccountDto2
import storage.AccountStorage as AccountStore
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

    private val events = PublishSubject.create<Event>()
    private val disposables = CompositeDisposable()
    /**
     * This is a getter, so each access calls getSharedPreferences again. The file name is
     * Account's canonical class name.
     */
    private val preferences: SharedPreferences
        get() = application.getSharedPreferences(Account::class.java.canonicalName, Context.MODE_PRIVATE)

    /**
     * Must follow the events and disposables declarations, because Kotlin runs initializers and
     * init blocks in declaration order. A PublishSubject drops events sent before anything
     * subscribes.
     */
    init {
        subscribeToEvents()
    }

    private fun subscribeToEvents() {
        // An error from any write ends this subscription, and later save and clear events are then
        // ignored.
        disposables.add(
                events
                        .flatMapCompletable { event ->
                            when (event) {
                                is Event.Save -> Completable.fromAction { writeAccountToCache(event.account) }
                                is Event.ClearEvent -> Completable.fromAction { removeStoredAccount() }
                            }
                        }
                        .subscribeOn(Schedulers.io())
                        .subscribe({ }, { e -> Log.e("SharedPrefAccountStore", "Failed to create preference", e) })
        )
    }

    private fun readAccountFromCache(): Account? {
        val jsonSerializedAccount = preferences.getString("UserData", null)
        // Null or blank stored text skips parsing and returns null, so read's Maybe completes
        // empty.
        val accountDto: AccountDto2?
        if (jsonSerializedAccount != null && !jsonSerializedAccount.isBlank()) {
            try {
                // Malformed JSON is logged and treated as no account. Only JsonSyntaxException is
                // caught.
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

        editor.putString("UserData", jsonSerializedAccount).apply()
    }

    private fun removeStoredAccount() {
        preferences.edit()
                .remove("UserData")
                .apply()
    }

    override fun saveAccount(account: Account) {
        events.onNext(Event.Save(account))
    }

    override fun clear() {
        events.onNext(Event.ClearEvent)
    }

    override fun read(): Maybe<Account> {
        return Maybe.fromCallable { this.readAccountFromCache() }
    }

    /**
     * Save carries the account to write. ClearEvent is a single object because it needs no data.
     */
    private sealed class Event {
        object ClearEvent : Event()
        data class Save(val account: Account) : Event()
    }
}
