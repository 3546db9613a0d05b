/*
 * Shows account settings from a preferences resource and routes each preference tap and each
 * presenter callback to a dialog, a navigation action, the paywall or the store's subscriptions
 * page. onCreatePreferences binds the preference objects. onCreate builds the paywall navigation,
 * billing service and presenter. onViewCreated then sets visibility and click listeners, attaches
 * the view, and starts presenter initialization, re-running it on configuration updates. onStart
 * subscribes to three presenter status streams that rewrite the subscription preference; those
 * subscriptions and the configuration subscription are released in onDestroy, while the presenter
 * detaches earlier, in onDestroyView.
 */
package uk.co.valroro.domain.settings

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.util.Pair
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import di.ComponentProvider
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import account.AccountRepository
import app.di.AppDataClearer
import app.premium.SubscriptionPresenter
import app.premium.SubscriptionPresenterImpl
import app.premium.SubscriptionView
import app.changeemail.ChangeEmailDialogFragment
import app.changename.ChangeNameDialogFragment
import app.media.MusicServicePicker
import app.media.NavigationHandler
import app.fragment.getFloatingButton
import app.ui.setNavigationBarColor2 as setNavigationBarColor
import app.ui.attrs.getCustomThemeFromFragment
import app.ui.share.ScreenConfig
import app.logging2.LogHub
import billing5.SubscriptionPlan
import billing7.SubscriptionRepository
import billing7.SubscriptionService
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import paywall.ui.PaywallNavigation
import uk.co.valroro.activity.BaseActionBarActivity
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.odins.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Acts as the SubscriptionView for SubscriptionPresenterImpl. The lateinit dependencies below have
 * no initializer here, so they must be assigned before onCreate reads them, or Kotlin throws
 * UninitializedPropertyAccessException.
 */
abstract class UserSettingsFragment2 : PreferenceFragmentCompat(), SubscriptionView
{

    lateinit var appRepository: AppRepository

    lateinit var clearAppDataAndLogout: AppDataClearer

    lateinit var subscriptionRepository: SubscriptionRepository

    lateinit var accountRepository: AccountRepository

    lateinit var paywallNavigationFactory: PaywallNavigation.PaywallNavigationFactory

    // Filled with the status-stream subscriptions in onStart and cleared in onDestroy; clear,
    // unlike dispose, leaves the container usable for later additions.
    private val disposables = CompositeDisposable()

    // Set in onViewCreated and disposed in onDestroy, separately from the other disposables.
    private var configurationSubscription: Disposable? = null

    lateinit var billingRepositoryFactory : ComponentProvider
    // Created in onCreate; startSubscriptionUrlActivity treats a null value like a service with no
    // purchases or details.
    private var billingSubscriptions: SubscriptionService? = null

    private lateinit var paywallNavigation: PaywallNavigation


    private lateinit var presenter: SubscriptionPresenter

    private var musicServicePicker: MusicServicePicker? = null
    // Each preference stays null until bindPreferences runs, and findPreference returns null for a
    // key missing from the XML, which is why every use goes through a safe call.
    private var pushNotificationsPreference: Preference? = null
    private var changePasswordPreference: Preference? = null
    private var logoutPreference: Preference? = null
    private var deleteAccountPreference: Preference? = null
    private var subscriptionPreference: Preference? = null
    private var subscriptionCategory: PreferenceCategory? = null
    private var emailNotificationsPreference: Preference? = null
    private var changeNamePreference: Preference? = null
    private var changeEmailPreference: Preference? = null

    // Looks up each preference by its string-resource key; called from onCreatePreferences, so the
    // fields are filled before configurePreferences reads them in onViewCreated.
    private fun bindPreferences() {
        pushNotificationsPreference = findPreference(getString(R.string.pn_settings))
        changePasswordPreference = findPreference(getString(R.string.change_password))
        logoutPreference = findPreference(getString(R.string.logout))
        deleteAccountPreference = findPreference(getString(R.string.delete_account))
        subscriptionPreference = findPreference(getString(R.string.pref_debug_subscription))
        subscriptionCategory = findPreference(getString(R.string.subscription))
        emailNotificationsPreference = findPreference(getString(R.string.pn_emails))
        changeNamePreference = findPreference(getString(R.string.change_name))
        changeEmailPreference = findPreference(getString(R.string.change_email))
    }

    private fun configurePreferences() {
        // With magic-link login, both the password-change and email-change entries are hidden.
        if (appRepository.appRegistration().loginUsingMagicLinks()) {
            changePasswordPreference?.isVisible = false
            changeEmailPreference?.isVisible = false
        }
        // The == true comparison means only an explicit true from hideSubscriptionSettings hides
        // the category; a free application hides it regardless.
        if (appRepository.appRegistration().freeApplication() || appRepository.appFeatures().hideSubscriptionSettings() == true) {
            subscriptionCategory?.isVisible = false
            subscriptionPreference?.isVisible = false
        }
        emailNotificationsPreference?.isVisible = appRepository.appFeatures().isEmailNotificationEnabled()

        // Every listener returns true to mark the click as handled, and most of them forward to a
        // presenter method rather than acting here.
        pushNotificationsPreference?.setOnPreferenceClickListener {
            presenter.showSubscriptionPrompt()
            true
        }
        emailNotificationsPreference?.setOnPreferenceClickListener {
            presenter.showSubscriptionError()
            true
        }
        changePasswordPreference?.setOnPreferenceClickListener {
            presenter.showPaymentMethods()
            true
        }
        logoutPreference?.setOnPreferenceClickListener {
            presenter.hideProgress()
            true
        }
        deleteAccountPreference?.setOnPreferenceClickListener {
            // Account deletion goes straight to the navigation graph instead of through the
            // presenter.
            findNavController().navigate(R.id.action_to_deleteAccount)
            true
        }
        changeNamePreference?.setOnPreferenceClickListener {
            presenter.showAccountName()
            true
        }
        changeEmailPreference?.setOnPreferenceClickListener {
            presenter.showSupportEmail()
            true
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // A null root key inflates the whole preferences resource as this screen's root.
        setPreferencesFromResource(R.xml.preferences, null)
        bindPreferences()
    }

    override fun showSupportEmailAddress(email: String?) {
        // The dialog's callback feeds the entered value back through showContactEmail, which
        // writes it into the email preference summary.
        ChangeEmailDialogFragment.newInstance(email)
            .apply {
                setCallback { showContactEmail(it) }
            }.showIn(activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        paywallNavigation = paywallNavigationFactory.createForFragment(this)
        // The billing service must exist before the presenter is built, because the presenter
        // receives it as a constructor argument.
        billingSubscriptions = billingRepositoryFactory.createComponent()
        musicServicePicker = MusicServicePicker(activity as FragmentActivity)
        presenter = SubscriptionPresenterImpl(accountRepository, subscriptionRepository, billingSubscriptions)

    }

    override fun onDestroyView() {
        // Detaching before super keeps presenter callbacks from touching this view once it is
        // being torn down.
        presenter.detachView()
        super.onDestroyView()
    }

    override fun showDisplayName(name: String?) {
        ChangeNameDialogFragment.newInstance(name)
            .apply {
                setCallback { showUserName(it) }
            }.showIn(activity)
    }

    override fun onDestroy() {
        super.onDestroy()
        configurationSubscription?.dispose()
        disposables.clear()
    }

    // Marks the user as free and makes a tap open the paywall; only a PurchaseSuccess result
    // switches the preference to showSubscriptionScreen, and any other result leaves it unchanged.
    override fun showFreeAccess() {
        subscriptionPreference?.summary = getString(R.string.free_user)
        subscriptionPreference?.setOnPreferenceClickListener {
            // Builds a one-element set of plan names: emptyList plus SubscriptionPlan.premium
            // gives [premium], which maps to {premium.name}.
            paywallNavigation.launch((emptyList<SubscriptionPlan>() + SubscriptionPlan.premium).map { it.name }.toSet()
            ) { result ->
                if (result is PaywallNavigation.PurchaseResult.PurchaseSuccess) {
                    showSubscriptionScreen()
                }
            }
            true
        }
        subscriptionPreference?.isEnabled = true
    }

    // Open for subclasses; disabling the preference makes it unclickable in this state.
    open fun showPremiumUserState() {
        subscriptionPreference?.summary = getString(R.string.premium_user)
        subscriptionPreference?.isEnabled = false
    }

    override fun showPaymentOptions() = Unit

    // Opens email digest settings through NavigationHandler.
    override fun showLoading() {
        NavigationHandler.create(requireActivity()).openEmailDigestSettings()
    }

    override fun showPremiumBadge() = Unit

    // Maps the streams as written: a freeStatus emission calls showPremiumUserState, a
    // premiumStatus emission calls showFreeAccess, and a forcedTrialStatus emission calls
    // showSubscriptionScreen.
    override fun onStart() {
        super.onStart()
        disposables.addAll(
            presenter.freeStatus().subscribe {
                showPremiumUserState()
            },
            presenter.premiumStatus().subscribe {
                showFreeAccess()
            },
            presenter.forcedTrialStatus().subscribe {
                showSubscriptionScreen()
            }
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are set up before attachView, and the view is attached before initialize, so
        // callbacks from initialization land on a configured screen.
        configurePreferences()
        presenter.attachView(this)
        presenter.initialize(appRepository)
        // Updates are observed on the io scheduler and delivered on the main thread; presenter
        // initialization re-runs only while the fragment is added and resumed, so an update
        // arriving while paused is dropped rather than queued.
        configurationSubscription = appRepository.watchConfigurationUpdate()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (isAdded && isResumed) {
                    presenter.initialize(appRepository)
                }
            }
        appRepository.loadConfiguration()
        requireActivity().setNavigationBarColor(Color.BLACK)
        // Divider colour comes from the theme's post_detail entry, and the divider height is set
        // to 1 pixel.
        this.setDivider(
            ColorDrawable(
                getCustomThemeFromFragment().getColor("post_detail")
            )
        )
        this.setDividerHeight(1)
        view.setBackgroundColor(
            getCustomThemeFromFragment().getColor("post_background")
        )
        val floatingButton = this.getFloatingButton()
        // Hides the floating button and bottom navigation and shows the action bar layout while
        // this screen is visible.
        floatingButton?.visibility = View.GONE
        activity?.findViewById<BottomNavigationView>(R.id.bottom_nav_view)?.visibility = View.GONE
        activity?.findViewById<View>(R.id.actionbar_layout)?.visibility = View.VISIBLE
        val baseActionBarActivity = requireActivity() as? BaseActionBarActivity
        // The as? cast yields null for any other activity type, which skips the player settings
        // step.
        baseActionBarActivity?.let {
            it.playerController.applySettings(it, ScreenConfig.forActivity(it))
        }
        val tb = activity?.findViewById<Toolbar>(R.id.tb)
        // Zero scroll flags stop the toolbar from scrolling away with the list; reassigning
        // layoutParams applies the change.
        val params = tb?.layoutParams as AppBarLayout.LayoutParams?
        params?.scrollFlags = 0
        tb?.layoutParams = params
    }

    // Shows the premium summary but keeps the preference enabled, replacing any paywall listener
    // set by showFreeAccess with a call to presenter.onRetry.
    override fun showSubscriptionScreen() {
        subscriptionPreference?.summary = getString(R.string.premium_user)
        subscriptionPreference?.isEnabled = true
        subscriptionPreference?.setOnPreferenceClickListener {
            presenter.onRetry()
            true
        }
    }

    override fun showUserName(name: String?) {
        // The name and email summaries show whatever the presenter or dialog passes in, including
        // null.
        changeNamePreference?.summary = name
    }

    override fun showContactEmail(email: String?) {
        changeEmailPreference?.summary = email
    }

    override fun showTrialOffer() {
        // Opens notification preferences through NavigationHandler.
        NavigationHandler.create(requireActivity()).openNotificationPreferences()
    }

    override fun hideCurrentSubscription() {
        // Passes the current account id, which is null when there is no current account.
        NavigationHandler.create(requireActivity()).openAccountSettings(accountRepository.getCurrentAccount()?.id)
    }

    override fun hideError() = startSubscriptionUrlActivity()

    // Chooses the sku and package for the store's subscriptions page inside a GlobalScope
    // coroutine. The first purchase from listPurchases wins, paired with a fixed package string;
    // otherwise the subscription details' packageName and subscriptionId are used. For example, a
    // purchase with productId p1 yields sku=p1 plus the fixed package. With neither purchase nor
    // details, the page opens without parameters.
    fun startSubscriptionUrlActivity() {
        GlobalScope.launch {
            val sub = billingSubscriptions?.listPurchases(true, false)?.firstOrNull()
            val sub2 = billingSubscriptions?.getSubscriptionDetails()
            val pair = when {
              sub != null ->  Pair("uk.co.valroro.odins", sub.productId)
              sub2 != null -> Pair(sub2.packageName, sub2.subscriptionId)
                else -> null
            }
            // When pair is null, the logged sku and package both read as the text null.
            LogHub.instance.logInfo("TEST_NEW_LIB_Open" , "Open subscription : sku=${pair?.second}&package=${pair?.first}")
            if (pair != null) {
                val uri = Uri.parse("https://play.google.com/store/account/subscriptions?sku=${pair.second}&package=${pair.first}")
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            } else {
                startActivity(Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse("https://play.google.com/store/account/subscriptions")
                })
            }
        }
    }

    override fun showProgress() {
        // Starts clearing app data with the hosting activity.
        clearAppDataAndLogout.startClearing(requireActivity())
    }

    // Nested concrete subclass of UserSettingsBaseFragment with no members of its own.
    class EntryPoint : UserSettingsBaseFragment()

}
