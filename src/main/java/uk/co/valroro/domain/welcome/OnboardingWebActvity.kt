/*
 * Shows one step of a web-based onboarding sequence: it reads a title, button text, background
 * colour, step index, registration flag and URL from the launching intent's extras, fills the
 * header and button, loads the URL into a WebView and tints the screen. createArguments writes the
 * same keys that onCreate reads, so the two must change together. When the button is pressed while
 * online, openNextOnboarding adds one to the index and relaunches this screen with the next entry
 * from the app registration config, or opens login or register after the last entry. The index
 * therefore travels from one launch of this activity to the next.
 */
package uk.co.valroro.domain.welcome

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.RelativeLayout
import android.widget.TextView
import clicks.bind
import redirect.Connectivity
import javax.inject.Inject
import app.logging2.LogHub
import app.media.NavigationHandler
import app.onboarding.HiltOnboardingWebActivity
import app.player.SnackbarHelper
import uk.co.valroro.disciple.core.service.config.dto.OnboardingWebviewDto
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.text.DTextView
import uk.co.valroro.odins.R.id as ViewIds

class OnboardingWebActvity : HiltOnboardingWebActivity() {

    private var title: String? = null
    private var buttonText: String? = null
    private var buttonBgColour: String? = null
    /**
     * Stays -1 when no index is passed, so the next step computed in openNextOnboarding is 0, the
     * first entry.
     */
    private var onboardingIndex = -1
    private lateinit var url: String
    /**
     * Passed on unchanged to every following onboarding step.
     */
    private var registrationEnabled = true

    @Inject
    lateinit var network: Connectivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_welcome_onboardingweb)

        val bundle = intent.extras

        if (bundle != null) {
            title = bundle.getString(TITLE_KEY, null)
            buttonText = bundle.getString(BUTTON_TEXT_KEY, null)
            // Bundle.getString with a default also returns "#000000" when the key is mapped to
            // null, so a DTO with no colour gives black rather than a parse failure.
            buttonBgColour = bundle.getString(BUTTON_BG_COLOUR_KEY, "#000000")
            onboardingIndex = bundle.getInt(ONBOARDING_INDEX_KEY, -1)
            registrationEnabled = bundle.getBoolean(REGISTRATION_ENABLED_KEY, true)
            // The literal "url" key must match the one written in createArguments; a missing URL
            // ends onCreate with an exception.
            url = bundle.getString("url") ?: throw IllegalStateException("WebView URL not passed")
        }

        findViewById<TextView>(
            ViewIds.webviewtitle
        ).text = title

        findViewById<DTextView>(
            ViewIds.getstarted
        ).text = buttonText

        val webview = findViewById<WebView>(ViewIds.webview)
        webview.loadUrl(url)
        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        try {
            // parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for anything else, so an invalid colour keeps the layout's
            // own backgrounds and only logs a warning.
            val bgColour = Color.parseColor(buttonBgColour)

            findViewById<RelativeLayout>(ViewIds.rootContainer).setBackgroundColor(bgColour)
            webview.setBackgroundColor(bgColour)
        } catch (e: IllegalArgumentException) {
            LogHub.instance.logWarning(
                "OnboardingWebActivity",
                "Provided background color for onboarding background is invalid"
            )
        }

        findViewById<DTextView>(ViewIds.getstarted)
            .bind {
                // When offline, the user stays on this step and only a snackbar is shown.
                if (network.isOnline()) {
                    openNextOnboarding()
                } else {
                    SnackbarHelper(this).showNoInternetIfOffline()
                }
            }
    }

    override fun showLiveStreamBanner(show: Boolean, streamId: String, link: String?) {
        // do not show banner on onboarding screens
    }

    private fun openNextOnboarding() {
        // Example: with index 2 and three configured entries, nextOnboarding is 3, which is not
        // below the size, so login or register opens instead.
        val nextOnboarding = onboardingIndex + 1
        val navigationHandler = NavigationHandler.from(this)
        val onboardingWebviews = appRepository.appRegistration().onboardingWebviews()

        // A null onboarding list is handled like an exhausted one and goes to login or register.
        if (onboardingWebviews != null && nextOnboarding < onboardingWebviews.size) {
            navigationHandler.openOnboardingWeb(
                onboardingWebviews[nextOnboarding],
                nextOnboarding,
                registrationEnabled
            )
        } else {
            navigationHandler.openLoginOrRegister(appRepository.appRegistration().loginUsingMagicLinks())
        }
    }

    companion object {
        val TITLE_KEY = "title"
        val BUTTON_TEXT_KEY = "buttonText"
        val BUTTON_BG_COLOUR_KEY = "buttonBgColour"
        val ONBOARDING_INDEX_KEY = "onboardingIndex"
        val REGISTRATION_ENABLED_KEY = "registrationEnabled"

        /**
         * Builds the extras for one step; show_buttons, allow_zoom, show_sharing, show_loading and
         * ext_links_in_browser are not read anywhere in this class.
         */
        fun createArguments(
            onboarding: OnboardingWebviewDto,
            index: Int,
            registrationEnabled: Boolean
        ): Bundle {
            val bundle = Bundle().apply {
                putString("url", onboarding.webviewUrl)
                putBoolean("show_buttons", false)
                putBoolean("allow_zoom", false)
                putBoolean("show_sharing", false)
                putBoolean("show_loading", false)
                putBoolean("ext_links_in_browser", true)
                putBoolean(REGISTRATION_ENABLED_KEY, registrationEnabled)
                putString(TITLE_KEY, onboarding.titleText)
                putString(BUTTON_TEXT_KEY, onboarding.buttonText)
                putString(BUTTON_BG_COLOUR_KEY, onboarding.bgColour)
                putInt(ONBOARDING_INDEX_KEY, index)
            }

            return bundle
        }
    }
}
