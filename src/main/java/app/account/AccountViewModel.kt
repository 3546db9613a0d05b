/*
 * Exposes account operations to the UI through LiveData: each public method subscribes to one
 * AccountRepository call and posts the result to a matching field. Values are posted with
 * postValue, so the repository may emit on any thread. Every subscription goes into one
 * CompositeDisposable, which onCleared disposes. One-off outcomes (updateResult, errorResult) are
 * wrapped in SingleUseEvent, while the other fields hold bare values.
 */
package app.account

import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import app.events2.SingleUseEvent
import io.reactivex.disposables.CompositeDisposable
import org.joda.time.DateTime
import account.AccountRepository
import uk.co.valroro.disciple.core.kernel.model.entity.Account
import uk.co.valroro.disciple.core.kernel.model.entity.CustomUserField
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.account.model.entity.MailingItem

class AccountViewModel constructor(private val accountRepository: AccountRepository) : ViewModel() {

    /**
     * Holds every subscription started by this class so that onCleared can cancel them all in one
     * call.
     */
    private val disposables = CompositeDisposable()

    val saveSuccess = MutableLiveData<Boolean>()
    val error = MutableLiveData<BasicError>()
    val customUserFields = MutableLiveData<List<CustomUserField>>()
    val mailingItems = MutableLiveData<List<MailingItem>>()
    /**
     * updateResult and errorResult carry SingleUseEvent wrappers, whereas saveSuccess and error
     * hold bare values that LiveData keeps until they are replaced.
     */
    val updateResult = MutableLiveData<SingleUseEvent<Boolean>>()
    val account = MutableLiveData<Account>()
    val errorResult = MutableLiveData<SingleUseEvent<BasicError>>()

    fun loadCustomFields() {
        accountRepository.getCustomUserFields().subscribeBy {
            // The first lambda receives the error side and the second the list; only the list
            // reaches a LiveData.
            it.fold(
                {},
                { values ->
                    customUserFields.postValue((values))
                }
            )
        }.addTo(disposables)
    }

    fun registerMailingLists(mailingListsIds: List<String>) {
        accountRepository.loadAccountsById(mailingListsIds)
            .subscribe()
            .addTo(disposables)
    }

    fun updateAccountDetails(
        dateOfBirth: DateTime,
        gender: String,
        country: String,
        language: String,
        profileOption: String,
        notificationsEnabled: Boolean
    ) {
        // Failures go to errorResult as a single-use event, and the updated Account returned by
        // the repository goes to account, not to saveSuccess.
        accountRepository
            .updateAccount(
                dateOfBirth,
                gender,
                country,
                language,
                profileOption,
                notificationsEnabled
            ).subscribeBy {
                it.fold(
                    { error ->
                        errorResult.postValue(
                            SingleUseEvent(
                                error
                            )
                        )
                    },
                    { account ->
                        this.account.postValue((account))
                    }
                )
            }
            .addTo(disposables)
    }

    /**
     * Sends custom field values as JSON. Success only posts true to saveSuccess and does not
     * publish the returned value; failures go to error rather than errorResult.
     */
    fun updateAccount(json: JsonObject) {
        accountRepository.updateCustomUserValues(json)
            .subscribeBy { accountEither ->
                accountEither.fold(
                    { error ->
                        this.error.postValue(error)
                    },
                    {
                        this.saveSuccess.postValue(true)
                    }
                )
            }
            .addTo(disposables)
    }

    fun submitMailingPreferences() {
        // The outcome is not inspected; completion is always reported as success
        accountRepository.completeOnboarding().subscribeBy {
            updateResult.postValue(SingleUseEvent(true))
        }.addTo(disposables)
    }

    /**
     * The list from getMailingList is posted as is to mailingItems, which the UI can pass to
     * MailingListAdapter.setMailingItems.
     */
    fun loadMailingItems() {
        accountRepository.getMailingList().subscribeBy(
            onSuccess = { mailingItems ->
                this.mailingItems.postValue(mailingItems)
            }
        ).addTo(disposables)
    }

    /**
     * Disposing here stops callbacks from posting after the ViewModel is cleared. A disposed
     * CompositeDisposable also disposes anything added to it later.
     */
    override fun onCleared() {
        disposables.dispose()
    }

}
