/*
 * Shows a paywall screen that loads paywall content for the subscription ids passed in the
 * fragment arguments and lets the user buy a plan, manage a subscription, log out or delete the
 * account. In onViewCreated the fragment binds its views, creates a presenter whose events open
 * URLs or start purchases, and subscribes to the LiveData streams of a view model shared through
 * the activity. showLoading runs last and requests the first refresh. A back-press callback
 * swallows system back while the user is premium, and is disabled before the delete-account screen
 * is pushed so that back can pop it.
 */
package paywall.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.constraintlayout.widget.Group
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.core.text.inSpans
import androidx.fragment.app.Fragment
import app.dialog.showFragmentDialog as showDialog
import app.events2.observeEvent
import javax.inject.Provider
import app.injection.R
import billing5.BillingException
import billing5.DialogLauncher
import billing5.Paywall
import com.google.android.material.snackbar.Snackbar
import snackbar.makeFragmentSnackbar
import uk.co.valroro.lib.design.appbar.AppBarLayout

/**
 * All four injected fields below are lateinit. paywallViewModelProvider must be set before
 * onViewCreated because the view model is first read there. logOutAction and
 * deleteAccountFragmentProvider are read only on clicks.
 */
abstract class PaywallFragment : Fragment(R.layout.fragment_paywall) {
    lateinit var logOutAction: DialogLauncher
    lateinit var deleteAccountFragmentProvider: FragmentProvider
    lateinit var paywallViewModelProvider: Provider<PaywallViewModel>
    lateinit var paywallErrorMapper: ErrorMessageFormatter

    /**
     * Scoped to the activity, so every fragment in the same activity shares one instance, and the
     * factory is used only when none exists yet. NONE is enough because the value is only read
     * from lifecycle callbacks and observers.
     */
    private val viewModel: PaywallViewModel by lazy(LazyThreadSafetyMode.NONE) {
        val activityViewModel: PaywallViewModel by requireActivity().viewModels {
            createViewModelFactory(paywallViewModelProvider)
        }
        activityViewModel
    }

    /**
     * Read again from the arguments on every access. A missing bundle or key gives an empty set,
     * and duplicates collapse, so ["a","a","b"] becomes {a, b}.
     */
    private val subscriptions: Set<String>
        get() = arguments?.getStringArray(KEY_ARG_SUBSCRIPTIONS).orEmpty().toSet()

    /**
     * Starts enabled, so back is blocked until premium status arrives and sets the real state.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Do nothing when the system back has been pressed.
        }
    }

    private lateinit var appBar: AppBarLayout
    private lateinit var emptyText: TextView
    private lateinit var errorState: Group
    private lateinit var errorText: TextView
    private lateinit var refresh: Button
    private lateinit var headerTitle: TextView
    private lateinit var headerDescription: WebView
    private lateinit var progressBar: ProgressBar
    private lateinit var logOut: View
    private lateinit var deleteAccount: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to this fragment's lifecycle, so the callback only acts while the fragment is
        // started and is removed when it is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These must be bound before the observe and bind calls below, because their handlers
        // write to these fields.
        emptyText = view.findViewById(R.id.emptyText)
        errorState = view.findViewById(R.id.errorState)
        errorText = view.findViewById(R.id.errorText)
        refresh = view.findViewById(R.id.refresh)
        headerTitle = view.findViewById(R.id.headerTitle)
        progressBar = view.findViewById(R.id.progressBar)
        headerDescription = view.findViewById(R.id.headerDescription)
        logOut = view.findViewById(R.id.logOut)
        appBar = view.findViewById(R.id.appBar)
        deleteAccount = view.findViewById(R.id.deleteAccount)

        // An OpenUrlEvent goes to the external viewer. A PurchaseEvent starts the billing flow,
        // which needs the activity.
        val presenter = PaywallPresenter.FACTORY.create(this).apply {
            events.observe(viewLifecycleOwner) { event ->
                when (event) {
                    is PaywallPresenter.PaywallEvent.OpenUrlEvent -> openSubscriptions(event.url)
                    is PaywallPresenter.PaywallEvent.PurchaseEvent ->
                        viewModel.purchase(requireActivity(), event.plan)
                }
            }
        }

        observePaywall(presenter)
        observeViewModel()
        observeOnlineStatus()
        bindRefreshButton()
        observePremiumState()

        // Runs after every observer is registered, so the refresh it starts has listeners for its
        // results.
        showLoading()
    }

    override fun onResume() {
        super.onResume()
        // Re-syncs the callback after returning from the delete-account screen, which disabled it.
        // While premium status is still null, the state is left as it is.
        val premium = viewModel.premiumStatusData.value
        premium?.let {
            backPressedCallback.isEnabled = it
        }
    }

    private fun observePremiumState() {
        // The log-out and delete-account actions are shown only to premium users. Their click
        // listeners are set again on each emission, replacing the earlier ones.
        viewModel.premiumStatusData.observe(viewLifecycleOwner) { premium ->
            logOut.visibility = if (premium) View.VISIBLE else View.GONE
            logOut.setOnClickListener {
                requireActivity().apply {
                    // Once the log-out dialog completes, the activity ends with RESULT_CANCELED.
                    logOutAction.show(this) {
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    }
                }
            }

            deleteAccount.visibility = if (premium) View.VISIBLE else View.GONE
            deleteAccount.setOnClickListener {
                // The fragment's view parent is used as the container, so delete-account replaces
                // this screen in place. Back is disabled first so that system back pops that
                // transaction instead of being swallowed.
                val rootContainerId = (requireView().parent as View).id
                backPressedCallback.isEnabled = false
                parentFragmentManager.beginTransaction()
                    .replace(rootContainerId, deleteAccountFragmentProvider.getFragment())
                    .addToBackStack(null)
                    .commit()
            }

            // Bound only once status is non-premium. The listener stays in place if premium later
            // becomes true.
            if (premium.not()){
                bindToolbarNavigation()
            }

            // true swallows system back, false lets the normal back handling run.
            backPressedCallback.isEnabled = premium
        }
    }

    private fun bindToolbarNavigation() {
        appBar.toolBar.setNavigationOnClickListener {
            // Goes through the activity's back dispatch, so the callback above decides whether
            // anything happens.
            requireActivity().onBackPressed()
        }
    }

    private fun observePaywall(container: PaywallPresenter) {
        // On success the entity is rendered and the loading and error views are hidden. On failure
        // a fixed bold message is shown and the throwable is only logged.
        viewModel.paywallStateData.observe(viewLifecycleOwner) { result ->
            result.fold(
                onSuccess = { entity ->
                    val paywall = entity.paywall

                    container.render(entity)
                    bindTitle(paywall)
                    bindDescription(paywall)
                    progressBar.visibility = View.GONE
                    errorState.visibility = View.GONE
                },
                onFailure = { throwable ->
                    progressBar.visibility = View.GONE
                    errorState.visibility = View.VISIBLE

                    val builder = SpannableStringBuilder()
                    val bold = StyleSpan(Typeface.BOLD)

                    builder.inSpans(bold) {
                        append(getString(R.string.paywall_load_error))
                    }

                    errorText.text = builder

                    Log.e("PaywallFragment", "Load error", throwable)
                }
            )
        }
    }

    private fun observeViewModel() {

        // Captured by both observers below, so a new purchase event dismisses the last purchase
        // error snackbar.
        var purchaseSnackbar: Snackbar? = null

        viewModel.purchaseEventData.observe(viewLifecycleOwner) {
            purchaseSnackbar?.dismiss()
        }

        viewModel.purchaseStateData.observe(viewLifecycleOwner) { result ->
            result.fold(
                onSuccess = { purchaseData ->
                    // Success;
                },
                onFailure = { throwable ->
                    if (!throwable.isUserCancelled()) {
                        purchaseSnackbar = makeFragmentSnackbar(
                            paywallErrorMapper.getErrorMessage(throwable)
                        ).apply {
                            // Tapping the snackbar dismisses it.
                            view.setOnClickListener { dismiss() }
                            show()
                        }
                    }
                }
            )
        }

        viewModel.planEventData.observeEvent(viewLifecycleOwner) { plan ->
            showDialog {
                setTitle(getString(R.string.paywall_plan_dialog_title))
                setPositiveText(getString(R.string.paywall_plan_dialog_positive))
                setNegativeText(getString(R.string.paywall_plan_dialog_negative))
                message = requireActivity().planMessage

                // With a null manageSubscriptionUrl, the positive button opens nothing.
                setPositiveListener {
                    plan.manageSubscriptionUrl
                        ?.let { url -> openSubscriptions(url) }
                }
            }.show()
        }
    }

    private fun observeOnlineStatus() {

        var offlineSnackbar: Snackbar? = null
        // Going offline shows a snackbar, unless no text is available, in which case the observer
        // returns early. Reconnecting dismisses the last snackbar shown.
        viewModel.connected.observe(viewLifecycleOwner) { connected ->
            if (connected) {
                offlineSnackbar?.dismiss()
            } else {
                offlineSnackbar = makeFragmentSnackbar(
                    requireView().context.getNoInternetText() ?: return@observe
                ).apply {
                    show()
                }
            }
        }
    }

    private fun showLoading() {
        // Called on start and from the refresh button, and requests a reload for the current
        // subscription set.
        progressBar.visibility = View.VISIBLE
        errorText.visibility = View.GONE
        refresh.visibility = View.GONE
        viewModel.refresh(subscriptions)
    }

    private fun bindDescription(paywall: Paywall) {
        // This value is handed to loadHtml, which decodes it as base64. A blank but non-null value
        // is still loaded even though the view stays hidden.
        val description = paywall.descriptionBase64

        headerDescription.apply {
            visibility =
                if (description.isNullOrBlank()) View.GONE
                else View.VISIBLE
        }

        if (description != null) {
            headerDescription.loadHtml(description)
        }
    }

    private fun bindTitle(paywall: Paywall) {
        val heading = paywall.heading
        headerTitle.apply {
            // A null or blank heading hides the title.
            visibility =
                if (heading.isNullOrBlank()) View.GONE
                else View.VISIBLE
        }
        headerTitle.text = paywall.heading
    }

    private fun bindRefreshButton() {
        refresh.setOnClickListener {
            showLoading()
        }
    }

    /**
     * Protected so subclasses can open links too. If no app can handle ACTION_VIEW for the URL, a
     * toast is shown instead of crashing.
     */
    protected fun openSubscriptions(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, url.toUri())
        val context = requireActivity()

        try {
            startActivity(intent)
        } catch (error: ActivityNotFoundException) {
            Log.e("PaywallFragment", "Failed to manage subscriptions", error)
            Toast.makeText(
                context,
                R.string.paywall_manage_subscriptions_error,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Only a BillingException with code USER_CANCELED counts as a cancellation. Any other
     * throwable returns false.
     */
    private fun Throwable.isUserCancelled(): Boolean {
        return this is BillingException &&
                this.code == BillingException.ErrorCode.USER_CANCELED
    }

    companion object {
        /**
         * The array is stored under KEY_ARG_SUBSCRIPTIONS, the key the subscriptions getter reads
         * back.
         */
        fun newInstance(subscriptions: Array<String>): PaywallFragment {
            return PaywallFragmentImpl().apply {
                arguments = bundleOf(KEY_ARG_SUBSCRIPTIONS to subscriptions)
            }
        }
    }

    internal class PaywallFragmentImpl : PaywallFragmentBase()
}

private const val KEY_ARG_SUBSCRIPTIONS = "KEY_ARG_SUBSCRIPTIONS"
