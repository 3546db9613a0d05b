/*
 * Runs the email confirmation dialog: the fragment inflates its layout, fills in the title and the
 * account email, and wires a dismiss button, a support link and a resend link. Resending hides the
 * link behind a progress bar and asks the view model, which runs the send on the IO scheduler and
 * posts a one-shot Result event. The fragment observes that event to restore the link and show a
 * success or error snackbar. The view model is created lazily from an injected provider, so the
 * injected field must be set before the view is created.
 */
package app.emailconfirmation

import account.AccountVerificationChecker
import account.SendEmailConfirmation
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.MutableLiveData as x_2
import account.AccountRepository
import app.events2.SingleUseEvent
import app.events2.observeEvent
import app.media.IntentHelper
import app.player.SnackbarHelper
import app.ui.LambdaViewModelFactory
import javax.inject.Provider as a_2
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import javax.inject.Inject
import uk.co.valroro.odins.R

abstract class EmailConfirmationFragment : DialogFragment() {

    @Inject
    lateinit var viewModelProvider: a_2<EmailConfirmationViewModel>
    /**
     * Built on first use; ViewModelProvider returns the instance already stored for this fragment,
     * so the provider is only called once per store.
     */
    private val viewModel: EmailConfirmationViewModel by lazy {
        ViewModelProvider(
            this,
            LambdaViewModelFactory(viewModelProvider::get)
        )
            .get(EmailConfirmationViewModel::class.java)
    }

    private lateinit var snackBars: SnackbarHelper

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.dialog_email_confirmation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val button = view.findViewById<Button>(R.id.button)
        val contactSupportLink = view.findViewById<TextView>(R.id.email_contact_support_link)
        val resendLink = view.findViewById<TextView>(R.id.email_resend_link)
        val resendProgress = view.findViewById<ProgressBar>(R.id.email_resend_progress)
        val sentDescription = view.findViewById<TextView>(R.id.email_sent_desc)
        val headerTitle = view.findViewById<TextView>(R.id.headerTitle)

        // Created here because it needs the inflated root view, and the result observer below
        // depends on it being set.
        snackBars = SnackbarHelper(requireView())

        button.setOnClickListener(::onDismissClick)

        headerTitle.text = getString(R.string.email_confirmation_title)
        sentDescription.text = getString(R.string.email_sent_desc, viewModel.userEmail)

        // Runs for each result posted by the view model; both outcomes first swap the progress bar
        // back for the resend link.
        viewModel.result.observeEvent(viewLifecycleOwner) { result ->
            resendProgress.visibility = View.INVISIBLE
            resendLink.visibility = View.VISIBLE

            val failure = result.exceptionOrNull()
            // A null failure means success, so it shows the confirmation snackbar and leaves
            // early, and the error message below runs only for failures.
            failure ?: run {
                snackBars.showOkResource(R.string.email_confirmation_email_sent)
                return@observeEvent
            }

            snackBars.showRedMessage(getString(R.string.error_generic))
        }

        // The link stays hidden while a request is in flight, so it cannot be tapped again until a
        // result arrives.
        resendLink.setOnClickListener {
            resendProgress.visibility = View.VISIBLE
            resendLink.visibility = View.INVISIBLE
            viewModel.sendConfirmationEmail()
        }
        contactSupportLink.setOnClickListener(::onContactSupportClick)
    }

    // Opens an email to support, then closes the dialog
    private fun onContactSupportClick(view: View) {
        val emailAddress = getString(R.string.forgot_pasword_email_support)
        val emailIntent = IntentHelper.createEmailIntent(
            email = emailAddress,
            subject = "",
            text = "",
            chooserTitle = ""
        )
        startActivity(emailIntent)

        dismiss()
    }

    private fun onDismissClick(view: View) {
        dismiss()
    }

    class EmailConfirmationDialogFragment : EmailConfirmationDialogFragmentBase()

    interface EmailConfirmationDependencies {
        fun getEmailConfirmationComponent(): AccountVerificationChecker
    }

    /**
     * Holds the resend request and its outcome; the account email is read from the repository
     * again on every access.
     */
    class EmailConfirmationViewModel(
        private val accountRepository: AccountRepository,
        private val sendEmailConfirmation: SendEmailConfirmation
    ) : ViewModel() {

        private val disposables = io.reactivex.disposables.CompositeDisposable()
        private val mutableResult = x_2<SingleUseEvent<Result<Boolean>>>()

        // Outcome of each attempt to resend the confirmation email
        val result: LiveData<SingleUseEvent<Result<Boolean>>> = mutableResult

        val userEmail: String?
            get() = accountRepository.getCurrentAccount()?.email

        /**
         * Each call starts its own request, and the callbacks run off the main thread on the IO
         * scheduler, hence postValue; the first lambda handles errors and the second handles
         * success.
         */
        fun sendConfirmationEmail() {
            val request = sendEmailConfirmation()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            request.subscribeBy(
                    { mutableResult.postValue(SingleUseEvent(Result.failure(it))) },
                    { mutableResult.postValue(SingleUseEvent(Result.success(it))) }
                )
                .addTo(disposables)
        }

        /**
         * Clearing the subscriptions here stops a pending request from posting into a view model
         * that is no longer in use.
         */
        public override fun onCleared() {
            disposables.clear()
        }
    }
}
