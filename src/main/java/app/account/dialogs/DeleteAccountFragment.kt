/*
 * Runs the delete-account screen: when the view is created it binds views, starts a page load
 * through the view model, and renders either the resulting page or a retry dialog. A page result
 * reveals the content, shows or hides the consent checkbox, and fills or hides the subscription
 * and content-deletion sections. The consent checkbox gates the delete button, which opens a
 * password dialog built once per view. Confirming that dialog sends the chosen content option to
 * the view model, while the keep button leaves the screen through a back press.
 */
package app.account.dialogs

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import javax.inject.Inject
import javax.inject.Provider
import uk.co.valroro.odins.R.layout as LayoutIds
import uk.co.valroro.odins.R.id as ViewIds
import uk.co.valroro.lib.dialog.ThemedDialog

/**
 * Subclasses must have the three injected fields set before the view is created, since
 * onViewCreated reads them through the view model factory and dialog creation.
 */
internal abstract class DeleteAccountFragment : Fragment(LayoutIds.fragment_delete_account) {
    @Inject
    lateinit var viewModelProvider: Provider<DeleteAccountViewModel>
    @Inject
    lateinit var backNavigation: BackNavigation
    @Inject
    lateinit var deletePageDialogs: AccountDialogs

    /**
     * Null until onViewCreated finishes, so a delete click before then shows nothing.
     */
    private var deletePageDialog: ThemedDialog? = null

    /**
     * Created lazily on first access within this fragment's store; the provider is asked for a new
     * instance only when the store holds none.
     */
    private val viewModel: DeleteAccountViewModel by viewModels { DeleteAccountViewModel.factory(viewModelProvider) }

    private lateinit var deleteContentGroup: RadioGroup

    private lateinit var pageProgressBar: ContentLoadingProgressBar
    lateinit var pageContent: View
    lateinit var ctaConsent: CheckBox
    lateinit var deleteMyAccount: Button
    lateinit var keepMyAccount: Button
    lateinit var subscriptionInstructions: ViewGroup
    lateinit var deleteContentInstructions: ViewGroup
    lateinit var instructionsHead: TextView
    lateinit var cancelCta: TextView
    lateinit var instructionsFooter: TextView
    lateinit var deleteAll: RadioButton
    lateinit var anonymise: RadioButton

    /**
     * Views must be bound first because the load and listener steps read the lateinit view fields,
     * and reading an unbound one throws.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        loadPage()
        setListeners()
        deletePageDialog = createDeletePageDialog()
    }

    private fun bindViews(view: View) {
        deleteContentGroup = view.findViewById(ViewIds.deleteContentGroup)
        pageProgressBar = view.findViewById(ViewIds.pageProgressBar)
        pageContent = view.findViewById(ViewIds.pageContent)
        ctaConsent = view.findViewById(ViewIds.ctaConsent)
        deleteMyAccount = view.findViewById(ViewIds.deleteMyAccount)
        keepMyAccount = view.findViewById(ViewIds.keepMyAccount)
        subscriptionInstructions = view.findViewById(ViewIds.subscriptionInstructions)
        deleteContentInstructions = view.findViewById(ViewIds.deleteContentInstructions)
        instructionsHead = view.findViewById(ViewIds.instructionsHead)
        cancelCta = view.findViewById(ViewIds.cancelCta)
        // Makes links in the cancel text clickable
        cancelCta.movementMethod = LinkMovementMethod.getInstance()
        instructionsFooter = view.findViewById(ViewIds.instructionsFooter)
        deleteAll = view.findViewById(ViewIds.deleteAll)
        anonymise = view.findViewById(ViewIds.anonymise)
    }

    private fun setListeners() {
        ctaConsent.setOnCheckedChangeListener(::onCtaConsentChanged)
        deleteMyAccount.setOnClickListener(::onDeleteMyAccountClick)
        keepMyAccount.setOnClickListener(::onKeepMyAccountClick)
    }

    /**
     * A null section hides the whole subscription block; otherwise the header and footer are
     * filled and the cancel text is shown only when it has content.
     */
    internal fun showSubscriptionInstructions(instructions: DeleteAccountPage.SubscriptionInstructions?) {
        if (instructions == null) {
            subscriptionInstructions.visibility = View.GONE
        } else {
            subscriptionInstructions.visibility = View.VISIBLE
            instructionsHead.text = instructions.header
            cancelCta.apply {
                // Blank, empty or null text hides the call to action; the text is still assigned
                // either way.
                visibility = if (!instructions.cancelCta.isNullOrBlank()) View.VISIBLE else View.GONE
                text = instructions.cancelCta
            }
            instructionsFooter.text = instructions.footer
        }
    }

    /**
     * Null hides the content-choice block and leaves the radio button texts unchanged.
     */
    internal fun showDeleteContentInstructions(instructions: DeleteAccountPage.DeleteContentInstructions?) {
        if (instructions == null) {
            deleteContentInstructions.visibility = View.GONE
        } else {
            deleteContentInstructions.visibility = View.VISIBLE
            deleteAll.text = instructions.deleteAll
            anonymise.text = instructions.anonymise
        }
    }

    fun loadPage() {
        pageProgressBar.apply {
            visibility = View.VISIBLE
            show()
        }
        viewModel.loadPaywall()
        // Observing with the view lifecycle drops the observer when the view is destroyed; when a
        // new view subscribes, LiveData delivers the last stored result right away, ahead of the
        // fresh load.
        viewModel.pageStateLive.observe(viewLifecycleOwner) { result ->
            handlePageResult(result)
        }
    }

    private fun handlePageResult(result: Result<DeleteAccountPage>) {
        pageProgressBar.hide()
        pageProgressBar.visibility = View.GONE
        // Success reveals the content; failure hides it and offers a retry whose reload feeds this
        // same observer, so no new observation is added.
        result.fold(
            onSuccess = { page ->
                pageContent.visibility = View.VISIBLE
                ctaConsent.visibility = if (page.showCtaSection) View.VISIBLE else View.GONE
                showSubscriptionInstructions(page.subscriptionInstructions)
                showDeleteContentInstructions(page.deleteContentInstructions)
            },
            onFailure = { error ->
                pageContent.visibility = View.GONE
                deletePageDialogs.retryPageDialog(this, error) {
                    pageProgressBar.apply {
                        visibility = View.VISIBLE
                        show()
                    }
                    viewModel.loadPaywall()
                }.show()
            }
        )
    }

    private fun onCtaConsentChanged(button: CompoundButton?, checked: Boolean) {
        // The delete button's enabled state follows only changes to this checkbox, so after it is
        // unchecked the password dialog cannot be opened from the button.
        deleteMyAccount.isEnabled = checked
    }

    private fun onDeleteMyAccountClick(view: View?) {
        deletePageDialog?.show()
    }

    private fun onKeepMyAccountClick(view: View?) {
        // Leaves the screen through the host activity's back handling.
        backNavigation.pressBack(this)
    }

    private fun createDeletePageDialog(): ThemedDialog {
        return deletePageDialogs.createPasswordDialog(this) {
            // True only when the delete-all option is checked; the anonymise option or no
            // selection both send false.
            val deleteAll = deleteContentGroup.checkedRadioButtonId == ViewIds.deleteAll
            viewModel.deleteAccount(deleteAll)
        }
    }
}
