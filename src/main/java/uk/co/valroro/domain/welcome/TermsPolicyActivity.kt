package uk.co.valroro.domain.welcome

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.MailTo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat as ContextColors
import redirect.Connectivity
import core.either.Either
import javax.inject.Inject
import app.media.NavigationHandler
import app.onboarding.HiltTermsPolicyActivity
import io.reactivex.android.schedulers.AndroidSchedulers as UiSchedulers
import app.player.SnackbarHelper
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.disciple.core.kernel.model.entity.Account
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.account.dto.LegalDocumentUpdateParamDto
import uk.co.valroro.disciple.core.service.config.dto.LegalDto
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.text.DTextView
import uk.co.valroro.odins.R.id as ViewIds

class TermsPolicyActivity : HiltTermsPolicyActivity() {

    override fun onBackPressed() {
        // Outside startup, with the agree button shown, back goes to the home screen through the
        // application rather than returning to the previous screen; every other case uses the
        // default back behaviour.
        if (!startup && showAgreeButton) {
            getDiscipleApplication(this).goToHomeScreen()
        } else {
            super.onBackPressed()
        }
    }

    fun getDiscipleApplication(context: Context): DiscipleApplication {
        // Requires the application object to be a DiscipleApplication, otherwise the cast throws
        // ClassCastException.
        return context.applicationContext as DiscipleApplication
    }

    @Inject
    lateinit var network: Connectivity
    private var url: String? = null
    private var startup: Boolean = false
    private var showAgreeButton: Boolean = true

    /**
     * Set to true only after the legal report succeeds, and read and cleared in
     * subscribeAccountResult.
     */
    private var agreed = false
    private var legal: LegalDto? = null
    private var legalType: LegalType = LegalType.both

    enum class LegalType { tc, pp, both }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_welcome_onboardingweb)

        val bundle = intent.extras

        // These keys have to match the ones written in createArguments.
        startup = bundle!!.getBoolean("STARTUP", false)
        showAgreeButton = bundle.getBoolean("SHOWAGREEBUTTON", true)
        legal = bundle.getSerializable("AGREED_LEGAL") as LegalDto
        legalType = bundle.getSerializable(LEGAL_TYPE_KEY) as LegalType

        // The combined type uses the onboarding legal entry's URL, not either document's own URL.
        url = when (legalType) {
            LegalType.tc -> legal?.termsConditions?.url
            LegalType.pp -> legal?.privacyPolicy?.url
            LegalType.both -> legal?.onboarding?.url
        }

        findViewById<TextView>(ViewIds.webviewtitle)
            .visibility = View.GONE

        // Without the agree button, the button becomes a back action and nothing is submitted.
        if (!showAgreeButton) {
            findViewById<DTextView>(ViewIds.getstarted).text = getString(R.string.go_back)
            findViewById<DTextView>(ViewIds.getstarted).setOnClickListener { onBackClicked(it) }
        } else {
            findViewById<DTextView>(ViewIds.getstarted).text = getString(R.string.i_agree)
            findViewById<DTextView>(ViewIds.getstarted).setOnClickListener { onAgreeClicked(it) }
        }

        val color = ContextColors.getColor(this, R.color.ref_tc_pp_background)

        val webview = findViewById<WebView>(ViewIds.webview)
        webview.setBackgroundColor(color)

        findViewById<RelativeLayout>(ViewIds.rootContainer).setBackgroundColor(color)

        // Lets mailto links open an email app instead of being loaded in the WebView.
        webview.webViewClient = MailtoAwareWebViewClient(this)
        // Lets http resources load inside an https page.
        webview.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        url?.let(webview::loadUrl)

        // A missing URL leaves the WebView empty and shows a toast, but the button stays active.
        if (url == null) {
            Toast.makeText(this, R.string.terms_and_conditions_url_missing, Toast.LENGTH_LONG)
                .show()
        }
    }

    override fun showLiveStreamBanner(show: Boolean, streamId: String, link: String?) {
        // no banner on this screen
    }

    private fun onBackClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        onBackPressed()
    }

    private fun onAgreeClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        submitAgreement()
    }

    private fun submitAgreement() {
        if (!network.isOnline()) {
            SnackbarHelper(this).showNoInternetIfOffline()
            return
        }

        // Either version may be null when the DTO or its document is missing.
        val termsVersion = legal?.termsConditions?.version
        val privacyVersion = legal?.privacyPolicy?.version

        // Only the versions that match the legal type are sent; for example, tc sends null for
        // privacy and the terms version.
        if (accountRepository.getCurrentAccount() != null) {
            when (legalType) {
                LegalType.tc -> {
                    submitLegalAcceptance(null, termsVersion)
                }
                LegalType.pp -> {
                    submitLegalAcceptance(privacyVersion, null)
                }
                LegalType.both -> {
                    submitLegalAcceptance(privacyVersion, termsVersion)
                }
            }
        } else {
            // Without a signed-in account nothing is reported.
            continueAfterTerms()
        }
    }

    private fun continueAfterTerms() {
        if (startup) {
            val onboarding = appRepository.appRegistration().onboardingWebviews()
            // A null or empty onboarding list goes straight to login or register.
            if (onboarding.isNullOrEmpty()) {
                NavigationHandler.from(this).openLoginOrRegister(
                    appRepository.appRegistration().loginUsingMagicLinks()
                )
            } else {
                // Starts at index 0 and takes the registration flag from the app features, not
                // from the extras.
                NavigationHandler.from(this)
                    .openOnboardingWeb(
                        onboarding[0], 0,
                        appRepository.appFeatures().registrationEnabled()
                    )
            }
        } else {
            // Outside startup the screen simply closes and returns to whatever opened it.
            finish()
        }
    }

    private fun subscribeAccountUpdates() {
        // Results are delivered on the main thread so that the navigation in
        // subscribeAccountResult runs there.
        resumeDisposables.add(
            accountRepository.loadAccount()
                .observeOn(UiSchedulers.mainThread())
                .subscribe(this::subscribeAccountResult)
        )
    }

    private fun submitLegalAcceptance(privacyPolicyVersion: Int?, termsVersion: Int?) {
        // The result goes to subscribeLegalUpdateResult, which chains the account reload.
        resumeDisposables.add(
            accountRepository.reportLegalDocuments(privacyPolicyVersion, termsVersion)
                .subscribe(this::subscribeLegalUpdateResult)
        )
    }

    private fun subscribeLegalUpdateResult(d: Either<BasicError, LegalDocumentUpdateParamDto>) {
        // On the error side the flow still moves on; on success it marks agreement and reloads the
        // account before moving on.
        d.fold({
            continueAfterTerms()
        }, { _ ->
            agreed = true
            subscribeAccountUpdates()
        })
    }

    private fun subscribeAccountResult(d: Either<BasicError, Account>) {
        // A successful account load moves on only when agreed is set, and then clears the flag, so
        // a later successful emission with agreed false does not navigate again.
        d.fold({
            continueAfterTerms()
        }, { _ ->
            if (agreed) {
                continueAfterTerms()
            }
            agreed = false
        })
    }

    class MailtoAwareWebViewClient(private val context: Activity) : WebViewClient() {

        private fun sendEmail(recipients: Array<String>) {
            val intent =
                Intent(Intent.ACTION_SENDTO).apply {
                    // A bare "mailto:" URI targets email apps, and the recipients go in
                    // EXTRA_EMAIL.
                    data = Uri.parse("mailto:")
                    putExtra(Intent.EXTRA_EMAIL, recipients)
                    putExtra(Intent.EXTRA_SUBJECT, "")
                }

            context.startActivity(intent)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
            // Returning true stops the WebView from loading the mailto URL itself; every other URL
            // gets the default handling.
            return if (url.startsWith("mailto:")) {
                sendEmail(arrayOf(MailTo.parse(url).to!!))
                true
            } else {
                super.shouldOverrideUrlLoading(view, url)
            }
        }
    }

    companion object {
        var LEGAL_TYPE_KEY = "LEGAL_TYPE"

        /**
         * STARTUP, SHOWAGREEBUTTON, AGREED_LEGAL and LEGAL_TYPE are read in onCreate; the
         * remaining keys are not read in this class.
         */
        fun createArguments(
            legalType: LegalType,
            dto: LegalDto?,
            startup: Boolean,
            showAgreeButton: Boolean
        ): Bundle {
            val bundle = Bundle().apply {
                putBoolean("STARTUP", startup)
                putBoolean("SHOWAGREEBUTTON", showAgreeButton)
                putBoolean("show_buttons", false)
                putBoolean("allow_zoom", false)
                putBoolean("show_sharing", false)
                putBoolean("show_loading", false)
                putBoolean("ext_links_in_browser", true)
                putSerializable("AGREED_LEGAL", dto)
                putSerializable(LEGAL_TYPE_KEY, legalType)
                putSerializable("ALLOW_BACK_BUTTON", true)
            }
            return bundle
        }
    }
}
