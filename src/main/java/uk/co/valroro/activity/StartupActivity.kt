/*
 * Splash screen that asks StartupViewModel to load the startup state from the launching intent and
 * then routes the user according to each state it publishes. Loading states only update the text.
 * The navigation states open the next screen through NavigationHandler and finish this activity,
 * while the paywall state finishes only after a successful purchase. Errors show a persistent
 * no-internet snackbar when offline and, if a retry action is supplied, a retry dialog.
 */
package uk.co.valroro.activity

import android.os.Bundle
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import androidx.appcompat.app.AppCompatActivity as BadgeActivityBase
import app.badge.StartupViewModel

import app.media.NavigationHandler

import app.player.SnackbarHelper

import app.ui.LambdaViewModelFactory
import app.ui.applyImmersiveMode

import billing5.SubscriptionPlan

import com.google.gson.Gson

import dagger.hilt.android.AndroidEntryPoint

import app.dialog.showActivityDialog

import javax.inject.Inject

import paywall.ui.PaywallNavigation
import paywall.ui.createPaywallNavigator

import redirect.Connectivity

import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.disciple.core.deeplink.DeepLinkArguments
import uk.co.valroro.odins.R

abstract class StartupActivity: BadgeActivityBase() {

    @Inject
    lateinit var viewModelProvider: javax.inject.Provider<StartupViewModel>

    @Inject
    lateinit var navigationHandler: NavigationHandler

    private lateinit var loadingTextView: TextView
    private lateinit var snackbars: SnackbarHelper

    private lateinit var viewModel: StartupViewModel
    private val paywallNavigation = createPaywallNavigator()

    private fun putDeepLink(deepLinkArguments: DeepLinkArguments) {
        val intent = this.intent
        // Serialises the arguments' root with Gson into the "PN" extra of this activity's own
        // intent, so the deep link stays attached to it during routing.
        intent?.putExtra("PN", Gson().toJson(deepLinkArguments.root))
    }

    // region viewlifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        DiscipleApplication.setStartupActive(true)

        setContentView(R.layout.activity_splash)
        loadingTextView = findViewById(R.id.loading_text_view)

        snackbars = SnackbarHelper(this)

        applyImmersiveMode(this)

        // The injected Provider is used only through the factory; ViewModelProvider keeps the
        // model for this activity, so a recreation reuses it instead of building a new one.
        viewModel = ViewModelProvider(this, LambdaViewModelFactory(viewModelProvider::get)).get(StartupViewModel::class.java)
        viewModel.loadStartupState(intent)
        viewModel.state.observe(this, ::handleState)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including right after onCreate.
        viewModel.refreshConfiguration()
    }
    // endregion

    private fun handleState(state: StartupViewModel.State) {
        when {
            state is StartupViewModel.State.Loading -> loadingTextView.setText(state.message)

            // Idle is matched by equality, and the other states are matched by type.
            state == StartupViewModel.State.OpenVideoState.Idle -> {
                navigationHandler.openWelcomeImage()
                finish()
            }

            state is StartupViewModel.State.OpenVideoState.OpenVideo -> {
                navigationHandler.openWelcomeVideo(state.mode, state.url, state.stream)
                finish()
            }

            state is StartupViewModel.State.Navigation.OpenHome -> {
                state.deepLinkArguments?.apply { putDeepLink(this) }
                navigationHandler.openMainScreen(state.deepLinkArguments, true)
                finish()
            }

            state is StartupViewModel.State.Navigation.OpenOnBoarding -> {
                navigationHandler.openUpdateAccount(state.account.firstName, state.account.lastName)
                finish()
            }

            state is StartupViewModel.State.Navigation.OpenPaywall -> {
                // The paywall is offered with the names of all premium plans as a set.
                val plansIds = SubscriptionPlan.premiumPlans().map { it.name }.toList()
                paywallNavigation.launch(
                    plansIds.toSet()
                ) { result ->
                    when (result) {
                        is PaywallNavigation.PurchaseResult.PurchaseSuccess -> {
                            // Only a successful purchase continues to the main screen; any other
                            // result leaves the splash open with no further action.
                            state.deepLinkArguments?.let { putDeepLink(it) }
                            navigationHandler.openMainScreen(state.deepLinkArguments, true)
                            finish()
                        }
                        else -> {}
                    }
                }
            }

            state is StartupViewModel.State.Error -> {
                // The snackbar depends on being offline, but the retry dialog below depends only
                // on whether retryAction is set.
                if (!Connectivity.isOnline(this)) {
                    snackbars.showNoInternetPersistent()
                }
                state.retryAction?.apply {
                    showConnectionError(this)
                }
            }
        }
    }

    private fun showConnectionError(retry: () -> Unit) {
        showActivityDialog {
            setTitle(getString(R.string.connection_error))
            message = getString(R.string.check_connection)
            setPositiveText(getString(R.string.retry))
            // Only the positive button gets a listener, which calls the retry action; cancel has
            // none attached.
            setPositiveListener { retry() }
            setNegativeText(getString(R.string.cancel_button))
        }.show()
    }

    @AndroidEntryPoint
    class EntryPoint : HiltStartupActivity()
}
