/*
 * Holds the email dialog's state and runs the change request, turning text edits and server
 * replies into events that dispatchEvent folds into the view LiveData. State starts as an invalid
 * ValidationState and changes with each event until a SuccessState is reached, which then stays.
 */
package app.changeemail

import account.AccountRepository
import android.app.Application
import android.text.Editable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import core.either.Either
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import app.settings.SettingsInteractor
import settings2.EmailChangeRequest
import settings2.FlagHolder
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.odins.R
import validation.EmailValidator

class ChangeEmailViewModel(private val context: Application,
                           private val accountRepository: AccountRepository,
                           private val settingsRepository: SettingsInteractor) : ViewModel() {
    val view = MutableLiveData<ChangeEmailState>()
    private var disposables = CompositeDisposable()

    var lastEmail: String? = null

    init {
        // Guarantees a value exists, which the non-null read in dispatchEvent relies on.
        view.value = ChangeEmailState.ValidationState(valid = false)
    }

    /**
     * Results are moved to the main thread because dispatchEvent assigns view.value, which
     * LiveData only allows there.
     */
    fun changeEmail(emailFromInput: String) {
        disposables.add(settingsRepository.changeDisplayEmail(EmailChangeRequest(emailFromInput))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { submitEmail(emailFromInput, it) })
    }

    fun dispatchEvent(event: ChangeEmailEvent) {
        val oldState = view.value!!

        // A successful change is final; later events no longer alter the state.
        val newState = when (oldState) {
            is ChangeEmailState.ValidationState -> mapEventToValidated(event)
            is ChangeEmailState.ErrorState -> mapEventToError(event)
            is ChangeEmailState.SuccessState -> oldState
        }

        view.value = newState
    }

    /**
     * ValidationState and ErrorState react to events identically, each event becoming its matching
     * state.
     */
    private fun mapEventToValidated(event: ChangeEmailEvent): ChangeEmailState = when (event) {
        is ChangeEmailEvent.ValidationEvent -> ChangeEmailState.ValidationState(event.valid, event.message)
        is ChangeEmailEvent.SuccessEvent -> ChangeEmailState.SuccessState(event.email)
        is ChangeEmailEvent.ErrorEvent -> ChangeEmailState.ErrorState(event.error)
    }

    private fun mapEventToError(event: ChangeEmailEvent): ChangeEmailState = when (event) {
        is ChangeEmailEvent.ValidationEvent -> ChangeEmailState.ValidationState(event.valid, event.message)
        is ChangeEmailEvent.SuccessEvent -> ChangeEmailState.SuccessState(event.email)
        is ChangeEmailEvent.ErrorEvent -> ChangeEmailState.ErrorState(event.error)
    }

    fun onEmailChanged(editable: Editable?) {
        val isValid = EmailValidator.isValidEmail(editable.toString())
        val message = if (!isValid) context.getString(R.string.error_message_validate_email) else null
        val isChanged = isValid && editable.toString() != lastEmail
        val event = ChangeEmailEvent.ValidationEvent(isChanged, message)
        dispatchEvent(event)
    }

    /**
     * A left error becomes an ErrorState with its message; a FlagHolder with enabled set means
     * confirmation is needed and is reported as an error too, otherwise the change took effect at
     * once.
     */
    private fun submitEmail(emailFromInput: String, eitherResult: Either<BasicError, FlagHolder>) {

        eitherResult.fold({ basicError ->
            dispatchEvent(ChangeEmailEvent.ErrorEvent(basicError.errorMessage))

        }, { settingsChangeResponse ->
            if (settingsChangeResponse.enabled) {
                dispatchEvent(ChangeEmailEvent.ErrorEvent(context.getString(R.string.change_email_requires_confirmation)))
            } else {
                // Updates the in-memory account only when there is a current account; success is
                // dispatched either way.
                accountRepository.getCurrentAccount()?.email = emailFromInput

                dispatchEvent(ChangeEmailEvent.SuccessEvent(emailFromInput))
            }
        })
    }

    fun resetRequests() {
        disposables = CompositeDisposable()
    }

    /**
     * Disposes pending requests, then starts a new container for any later ones.
     */
    fun clearRequests() {
        disposables.clear()
        disposables = CompositeDisposable()
    }
}
