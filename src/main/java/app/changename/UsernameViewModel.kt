/*
 * Runs a username-change dialog as a state machine over the LiveData state and saves the new
 * display name. Each event goes through sendEvent, which picks a reducer by the current state, and
 * Saved ignores everything. validationListener turns validation results into TitleSubtitle events.
 * updateUsername sends the name to changeDisplayName and hands its result to subscribeUsername on
 * the main thread. A result with values goes out on usernameSubject; one without updates the
 * current account and moves to Saved.
 */
package app.changename

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import account.AccountRepository
import app.settings.SettingsInteractor
import core.either.Either
import core.either.also
import core.either.ifNull
import settings2.ValueHolder
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.odins.R
import form.ValidationCallback as UsernameValidationListener
import io.reactivex.android.schedulers.AndroidSchedulers

class UsernameViewModel(val context: Application, val settingsRepository: SettingsInteractor, val accountRepository: AccountRepository) : ViewModel() {

    val state = MutableLiveData<UsernameState>()

    val usernameSubject = io.reactivex.subjects.PublishSubject.create<Pair<String, String>>()
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    init {
        // Seeds a non-null value so the state.value!! reads in sendEvent cannot fail on the first
        // event.
        state.value = UsernameState.Dialog(false)
    }

    // Reduces the current state with the incoming event.
    fun sendEvent(event: UsernameEvent) {
        // This writes through LiveData.setValue, so callers must be on the main thread, which is
        // why updateUsername observes there. Example: from Dialog, TitleSubtitle(subtitle = "s")
        // gives Dialog(false, null, "s").
        state.value = when (state.value!!) {
            is UsernameState.Dialog -> mapDefaultEvent(event)
            is UsernameState.Error -> mapInitialEvent(event)
            is UsernameState.Editing -> reduceSuccess(state.value!! as UsernameState.Editing, event)
            is UsernameState.Saved -> state.value!!
        }
    }

    private fun mapDefaultEvent(event: UsernameEvent): UsernameState {
        return when (event) {
            is UsernameEvent.TitleSubtitle -> {
                UsernameState.Dialog(event.title == null && event.subtitle == null, event.title, event.subtitle)
            }
            is UsernameEvent.Input -> {
                // Throws if input was never set; only reduceSuccess falls back when input is null.
                UsernameState.Editing(event.input!!)
            }
            is UsernameEvent.UsernameSaved -> {
                UsernameState.Saved(event.name)
            }
            is UsernameEvent.Error -> {
                UsernameState.Error(event.message ?: "Unknown")
            }
        }
    }

    /**
     * Same mapping as mapDefaultEvent, so after an Error any event, including another Error,
     * replaces the state.
     */
    private fun mapInitialEvent(event: UsernameEvent): UsernameState {
        return when (event) {
            is UsernameEvent.TitleSubtitle -> {
                UsernameState.Dialog(event.title == null && event.subtitle == null, event.title, event.subtitle)
            }
            is UsernameEvent.Input -> {
                UsernameState.Editing(event.input!!)
            }
            is UsernameEvent.UsernameSaved -> {
                UsernameState.Saved(event.name)
            }
            is UsernameEvent.Error -> {
                UsernameState.Error(event.message ?: "Unknown")
            }
        }
    }

    /**
     * While editing, a save or an error moves the state on; further input updates the name and
     * title changes keep the current name.
     */
    private fun reduceSuccess(current: UsernameState.Editing, event: UsernameEvent): UsernameState {
        return when (event) {
            is UsernameEvent.UsernameSaved -> {
                // The saved name comes from the event.
                UsernameState.Saved(event.name)
            }
            is UsernameEvent.Error -> {
                UsernameState.Error(event.message ?: "Unknown")
            }
            is UsernameEvent.TitleSubtitle -> {
                current
            }
            is UsernameEvent.Input -> {
                // An Input whose input is still null keeps the current name instead of throwing.
                UsernameState.Editing(event.input ?: current.name)
            }
        }
    }


    fun updateUsername(username: String?) {
        // The block receives username as a non-null String, as subscribeUsername requires; the
        // trailing ifNull block does nothing.
        username.also { name ->
            settingsRepository.changeDisplayName(name)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    subscribeUsername(name, it)
                }
        }.ifNull { }
    }

    /**
     * Validation results change the state only from Dialog or Error; Editing and Saved keep their
     * current state.
     */
    val validationListener: UsernameValidationListener = object : UsernameValidationListener {
        override fun onUnchanged() {
            // Unchanged and valid input show the same subtitle; since title is null, the resulting
            // Dialog is not visible.
            sendEvent(UsernameEvent.TitleSubtitle(subtitle = context.getString(R.string.dialog_change_username_question_subtitle)))
        }

        override fun onValid() {
            sendEvent(UsernameEvent.TitleSubtitle(subtitle = context.getString(R.string.dialog_change_username_question_subtitle)))
        }

        override fun onTooLong() {
            // Too-long and too-short input set only a title, giving a Dialog with no subtitle.
            sendEvent(UsernameEvent.TitleSubtitle(title = context.getString(R.string.error_message_validate_username)))
        }

        override fun onTooShort() {
            sendEvent(UsernameEvent.TitleSubtitle(title = context.getString(R.string.error_message_empty_username)))
        }
    }

    /**
     * Failures are printed and move the state to Error.
     */
    private fun subscribeUsername(username: String, data: Either<BasicError, ValueHolder>) {
        data.fold({
            println(it.errorMessage)
            sendEvent(UsernameEvent.Error(it.errorMessage))
        }, { response ->
            response.values.also { usernameSubject.onNext(it) }.ifNull {
                // will call here instead the onNext
                val currentAccount = accountRepository.getCurrentAccount()
                // With no current account only the assignment is skipped; UsernameSaved is still
                // sent, and Saved then ignores further events.
                currentAccount?.displayName = username
                sendEvent(UsernameEvent.UsernameSaved(username))
            }
        })
    }
}
